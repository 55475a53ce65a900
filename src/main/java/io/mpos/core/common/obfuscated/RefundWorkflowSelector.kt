/*
 * Chooses one refund workflow from the transaction's payment-details source and the refund options
 * in the configuration, then forwards the start, abort, abort-check and action calls to it
 * unchanged. The choice is made once, while the object is being built: the injected transaction
 * and configuration go into createWorkflow. Only the matching Provider or factory is called, so
 * the workflows that are not chosen are never created. The chosen workflow is the only state this
 * class holds, and an unsupported source makes construction itself throw.
 */
package io.mpos.core.common.obfuscated

import io.mpos.paymentdetails.PaymentDetailsSource
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule
import io.mpos.shared.paymentdetails.PaymentDetailsMagstripeWrapper
import io.mpos.shared.provider.configuration.Configuration
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.shared.workflows.PaymentChargeRefundWorkflowFactory
import io.mpos.transactions.TransactionAction
import io.mpos.transactions.actionresponse.TransactionActionResponse
import io.mpos.transactions.actionsupport.TransactionActionSupport
import java.util.EnumSet
import javax.inject.Inject
import javax.inject.Provider

/**
 * The refund counterpart of OfflineChargeWorkflowSelector. It has no MANUAL branch, so manual
 * sources reach the error branch.
 */
class RefundWorkflowSelector @Inject constructor(
        transaction: DefaultTransaction,
        configuration: Configuration,
        paymentQuickChipIccRefundWorkflow: Provider<PaymentQuickChipIccRefundWorkflow>,
        paymentFullEmvRefundWorkflow: AccessoryUpdateFactory,
        paymentUsMagstripeRefundWorkflow: Provider<PaymentUsMagstripeRefundWorkflow>,
        paymentMagstripeRefundWorkflow: MagstripeRefundWorkflowFactory,
        paymentChargeRefundWorkflowFactory: PaymentChargeRefundWorkflowFactory
): StartableWorkflow {

    /**
     * Because this is a property initializer, createWorkflow runs during construction. An
     * unsupported source therefore fails when the selector is created, not when start is called.
     */
    @Suppress("COMPLEXITY_TOO_HIGH")
    private val workflow = createWorkflow(configuration, transaction, paymentQuickChipIccRefundWorkflow, paymentFullEmvRefundWorkflow, paymentChargeRefundWorkflowFactory, paymentUsMagstripeRefundWorkflow, paymentMagstripeRefundWorkflow)

    /**
     * The listener may be null and is passed on as is. All progress and results come from the
     * chosen workflow.
     */
    override fun start(listener: OfflineTransactionListener?) {
        workflow.start(listener)
    }

    /**
     * Whether aborting succeeds is decided by the chosen workflow. This class adds no state or
     * checks of its own.
     */
    override fun abort(cbAborted: WorkflowCallback?) {
        workflow.abort(cbAborted)
    }

    override fun abortAsResultOfAccessoryDisconnect() {
        workflow.abortAsResultOfAccessoryDisconnect()
    }

    /**
     * The answer reflects only the chosen workflow's current state.
     */
    override fun canBeAborted(): Boolean {
        return workflow.canBeAborted()
    }

    /**
     * The nullable action and response are forwarded without checks, so the chosen workflow
     * handles any nulls.
     */
    override fun continueWithAction(actionType: TransactionAction?, actionResponse: TransactionActionResponse?) {
        workflow.continueWithAction(actionType, actionResponse)
    }

    override fun requestAction(actionType: TransactionAction?, actionSupport: TransactionActionSupport?) {
        workflow.requestAction(actionType, actionSupport)
    }

    /**
     * Each Provider<*> result is cast to StartableWorkflow, so a provider that yields another type
     * fails with ClassCastException at construction.
     */
    @Suppress("COMPLEXITY_TOO_HIGH")
    private fun createWorkflow(
            configuration: Configuration,
            transaction: DefaultTransaction,
            quickChipRefundWorkflow: Provider<*>,
            fullEmvRefundWorkflow: AccessoryUpdateFactory,
            chargeRefundWorkflowFactory: PaymentChargeRefundWorkflowFactory,
            usMagstripeRefundWorkflow: Provider<*>,
            magstripeRefundWorkflow: MagstripeRefundWorkflowFactory
    ): StartableWorkflow {
        // Refunds read the same US magstripe option as charges.
        val isUSMagstripeEnabled = configuration.processingOptionsContainer.isUSMagstripeEnabled
        // Refunds use their own Quick Chip and full EMV flags rather than the accessory behaviors.
        val isQuickChipEnabled = configuration.processingOptionsContainer.isQuickChipRefundEnabled
        // This flag matters only for ICC sources; the other branches ignore it.
        val isFullEmvEnabled = configuration.processingOptionsContainer.isFullEmvRefundEnabled
        return when (val paymentDetailsSource = transaction.paymentDetails.source) {
            PaymentDetailsSource.ICC -> {
                // Order matters: Quick Chip wins when both flags are on. The shared charge/refund
                // workflow is used only when neither is on.
                when {
                    // The else branch is reached only when isQuickChipEnabled is false, so the
                    // shared workflow below is always created with Quick Chip off.
                    isQuickChipEnabled -> quickChipRefundWorkflow.get() as StartableWorkflow
                    // The full EMV workflow is given a callback that fills receipt details from
                    // the ICC data.
                    isFullEmvEnabled -> fullEmvRefundWorkflow.createUpdate { options, tx -> PaymentHelper.applyReceiptDetailsFromIccData(options, tx) }
                    else -> chargeRefundWorkflowFactory.create(
                            EnumSet.of(AbstractCardProcessingModule.ActiveInterface.ICC),
                            isQuickChipEnabled
                    )
                }
            }
            // Plain and fallback magstripe behave the same. Only the US magstripe option picks
            // between the two workflows.
            PaymentDetailsSource.MAGNETIC_STRIPE, PaymentDetailsSource.MAGNETIC_STRIPE_FALLBACK -> {
                if (isUSMagstripeEnabled) {
                    usMagstripeRefundWorkflow.get() as StartableWorkflow
                } else {
                    // The constructor reference serves as the MagstripeWrapperProvider, so the
                    // workflow builds its own wrapper.
                    magstripeRefundWorkflow.create(::PaymentDetailsMagstripeWrapper)
                }
            }
            // Here isQuickChipEnabled is the refund flag. For example, with
            // isQuickChipRefundEnabled true, an NFC_ICC refund passes true to the factory,
            // whatever the accessory behaviors say.
            PaymentDetailsSource.NFC_ICC, PaymentDetailsSource.NFC_MAGSTRIPE -> {
                // Same interface set as the contactless charge selection.
                chargeRefundWorkflowFactory.create(
                        EnumSet.of(
                                AbstractCardProcessingModule.ActiveInterface.NFC,
                                AbstractCardProcessingModule.ActiveInterface.ICC,
                                AbstractCardProcessingModule.ActiveInterface.MAGSTRIPE
                        ),
                        isQuickChipEnabled
                )
            }
            else -> {
                // Throws IllegalStateException for MANUAL and any other unlisted source.
                error("Can't initialized the workflow based on source ${transaction.paymentDetails.source}")
            }
        }
    }

}
