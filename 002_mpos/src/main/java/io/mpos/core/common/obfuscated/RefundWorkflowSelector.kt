/*
 * Chooses one payment workflow at construction to carry out a refund, based on the card data
 * source of the transaction and three processing-option flags, then forwards each of its six
 * interaction calls to that workflow. Each provider is resolved only inside the branch that uses
 * it, so unused workflows are never built. A source without a matching branch, or manual entry
 * outside the EBT workflow, makes construction throw IllegalStateException, so injecting this
 * class fails for those transactions.
 */
package io.mpos.core.common.obfuscated

import io.mpos.paymentdetails.PaymentDetailsSource
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule
import io.mpos.shared.paymentdetails.PaymentDetailsMagstripeWrapper
import io.mpos.shared.provider.configuration.Configuration
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.shared.workflows.PaymentChargeRefundWorkflowFactory
import io.mpos.transactions.TransactionAction
import io.mpos.transactions.TransactionWorkflowType
import io.mpos.transactions.actionresponse.TransactionActionResponse
import io.mpos.transactions.actionsupport.TransactionActionSupport

import java.util.EnumSet

import javax.inject.Inject
import javax.inject.Provider

class RefundWorkflowSelector @Inject constructor(
        transaction: DefaultTransaction,
        configuration: Configuration,
        quickChipProvider: Provider<QuickChipWorkflow>,
        workflowFactory: PaymentWorkflowFactory3,
        usMagstripeWorkflowProvider: Provider<UsMagstripeWorkflow>,
        assistedTransactionFactory: AssistedTransactionFactory,
        workflowFactory2: PaymentChargeRefundWorkflowFactory,
        ebtWorkflowProvider: Provider<EbtWorkflow>
) : StartableWorkflowInteraction {

    /**
     * Set once in init; every override below forwards to it without added logic.
     */
    private val delegate: AbstractPaymentWorkflow

    init {
        // selection of the refund workflow based on the transaction details
        val useUSMagstripe = configuration.processingOptionsContainer.isUSMagstripeEnabled
        // The flags are read once here, so the workflow choice is fixed for this instance even if
        // the options change later.
        val useQuickChipRefund = configuration.processingOptionsContainer.isQuickChipRefundEnabled
        val useFullEmvRefund = configuration.processingOptionsContainer.isFullEmvRefundEnabled

        delegate = when(transaction.paymentDetails.source) {

            PaymentDetailsSource.ICC -> {
                // Quick chip wins over full EMV: with both flags true the QuickChipWorkflow is
                // used.
                if (useQuickChipRefund) {
                    quickChipProvider.get()
                } else if (useFullEmvRefund) {
                    // The lambda given to the factory just hands both of its arguments to
                    // PaymentHelper.applyIccReceiptDetails.
                    workflowFactory.createWorkflow { iccCardDetailsFromChipCard, from ->
                        PaymentHelper.applyIccReceiptDetails(iccCardDetailsFromChipCard, from)
                    }
                } else {
                    // Reached only when quick chip refund is off, so the flag passed here is
                    // false, and only the ICC interface is enabled.
                    workflowFactory2.create(EnumSet.of(
                            AbstractCardProcessingModule.ActiveInterface.ICC
                    ), useQuickChipRefund)
                }
            }

            // Fallback magstripe reads take the same path as ordinary swipes.
            PaymentDetailsSource.MAGNETIC_STRIPE, PaymentDetailsSource.MAGNETIC_STRIPE_FALLBACK -> {
                if (useUSMagstripe) {
                    usMagstripeWorkflowProvider.get()
                } else {
                    // Each payment details object given to the lambda is wrapped in
                    // PaymentDetailsMagstripeWrapper.
                    assistedTransactionFactory.create({ paymentDetails -> PaymentDetailsMagstripeWrapper(paymentDetails) })
                }
            }

            // Contactless refunds enable NFC, ICC and magstripe together and pass the quick chip
            // flag through as configured, unlike the ICC branch.
            PaymentDetailsSource.NFC_ICC, PaymentDetailsSource.NFC_MAGSTRIPE -> {
                workflowFactory2.create(EnumSet.of(
                        AbstractCardProcessingModule.ActiveInterface.NFC,
                        AbstractCardProcessingModule.ActiveInterface.ICC,
                        AbstractCardProcessingModule.ActiveInterface.MAGSTRIPE
                ), useQuickChipRefund)
            }

            PaymentDetailsSource.MANUAL -> {
                // A manual refund on any other workflow type fails construction instead of falling
                // back.
                if(transaction.workflow === TransactionWorkflowType.EBT) {
                    ebtWorkflowProvider.get()
                } else {
                    throw IllegalStateException("Manual Refund transactions are only supported for EBT workflow")
                }
            }

            else -> throw IllegalStateException("Can't initialized the workflow based on source " + transaction.paymentDetails.source)
        }
    }



    /**
     * The delegate always exists here, because init throws whenever no workflow can be chosen.
     */
    override fun start(resultListener: FallbackTransactionListener) {
        delegate.start(resultListener)
    }

    override fun abort(resultListener: ResultListener) {
        delegate.abort(resultListener)
    }

    override fun canBeAborted(): Boolean {
        return delegate.canBeAborted()
    }

    override fun abortAsResultOfAccessoryDisconnect() {
        delegate.abortAsResultOfAccessoryDisconnect()
    }

    override fun requestAction(action: TransactionAction, support: TransactionActionSupport) {
        delegate.requestAction(action, support)
    }

    override fun continueWithAction(action: TransactionAction, response: TransactionActionResponse) {
        delegate.continueWithAction(action, response)
    }

}
