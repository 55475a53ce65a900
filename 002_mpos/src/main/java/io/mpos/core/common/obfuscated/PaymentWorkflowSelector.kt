/*
 * Picks one concrete payment workflow when the selector is built, then forwards every interaction
 * call to it unchanged. The choice is made in the init block. It depends on the transaction's
 * payment details source, its mode and workflow type, and two processing-option flags read from
 * the configuration. Chip-online and contactless workflows come from the charge/refund factory;
 * the rest come from injected providers. Because selection happens once, later changes to the
 * transaction or configuration do not switch workflows, and a source with no branch makes
 * construction fail with IllegalStateException.
 */
package io.mpos.core.common.obfuscated

import io.mpos.paymentdetails.PaymentDetailsSource
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule
import io.mpos.shared.provider.ProcessingOptions
import io.mpos.shared.provider.configuration.Configuration
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.shared.workflows.PaymentChargeRefundWorkflowFactory
import io.mpos.transactions.TransactionAction
import io.mpos.transactions.TransactionMode
import io.mpos.transactions.TransactionWorkflowType
import io.mpos.transactions.actionresponse.TransactionActionResponse
import io.mpos.transactions.actionsupport.TransactionActionSupport

import java.util.EnumSet

/**
 * Workflows arrive as javax.inject.Provider instances, so get() is called on at most one of them
 * per selector; when the factory branch is taken, no provider is asked at all.
 */
internal class PaymentWorkflowSelector @javax.inject.Inject constructor(
    configuration: Configuration,
    transaction: DefaultTransaction,
    paymentOfflineIccChargeWorkflow: javax.inject.Provider<PaymentOfflineIccChargeWorkflow>,
    paymentChargeRefundWorkflowFactory: PaymentChargeRefundWorkflowFactory,
    paymentUsMagstripeChargeWorkflow: javax.inject.Provider<UsMagstripeChargeWorkflow>,
    paymentMagstripeChargeWorkflow: javax.inject.Provider<MagstripeChargeWorkflow>,
    paymentMotoWorkflow: javax.inject.Provider<MotoPaymentWorkflow>,
    paymentEbtWorkflow: javax.inject.Provider<EbtWorkflow>
) : StartableWorkflowInteraction {

    /**
     * Assigned exactly once in init and read by every override below.
     */
    private val workflow: AbstractPaymentWorkflow

    init {
        // Quick chip reaches only the factory-built workflows (online chip and contactless); the
        // magstripe and manual branches do not receive it.
        val isQuickChipEnabled = configuration.processingOptionsContainer.accessoryBehaviors.contains(ProcessingOptions.Behavior.QUICK_CHIP)
        val isUsMagstripeEnabled = configuration.processingOptionsContainer.isUSMagstripeEnabled
        workflow = when (transaction.paymentDetails.source) {
            // Offline chip transactions get a dedicated workflow; every other mode goes through
            // the factory with only the ICC interface active.
            PaymentDetailsSource.ICC -> when(transaction.mode) {
                TransactionMode.OFFLINE -> paymentOfflineIccChargeWorkflow.get()
                else -> {
                    val interfaces = EnumSet.of(AbstractCardProcessingModule.ActiveInterface.ICC)
                    paymentChargeRefundWorkflowFactory.create(activeInterfaces = interfaces, isQuickChipEnabled = isQuickChipEnabled)
                }
            }
            // Swiped and fallback-swiped cards share the same choice, and the US magstripe option
            // alone decides between the two magstripe workflows, whatever the transaction mode.
            PaymentDetailsSource.MAGNETIC_STRIPE, PaymentDetailsSource.MAGNETIC_STRIPE_FALLBACK ->
                when {
                    isUsMagstripeEnabled -> paymentUsMagstripeChargeWorkflow.get()
                    else -> paymentMagstripeChargeWorkflow.get()
                }

            // Both contactless sources enable NFC, ICC and MAGSTRIPE together, unlike the chip
            // branch, which enables ICC alone.
            PaymentDetailsSource.NFC_ICC, PaymentDetailsSource.NFC_MAGSTRIPE -> {
                val interfaces = EnumSet.of(
                        AbstractCardProcessingModule.ActiveInterface.NFC,
                        AbstractCardProcessingModule.ActiveInterface.ICC,
                        AbstractCardProcessingModule.ActiveInterface.MAGSTRIPE
                )
                paymentChargeRefundWorkflowFactory.create(activeInterfaces = interfaces, isQuickChipEnabled = isQuickChipEnabled)
            }
            // Manually entered details use the EBT workflow only when the transaction's workflow
            // type is EBT; any other type goes to the MOTO workflow.
            PaymentDetailsSource.MANUAL ->
                when (transaction.workflow) {
                    TransactionWorkflowType.EBT -> paymentEbtWorkflow.get()
                    else -> paymentMotoWorkflow.get()
                }
            else -> throw IllegalStateException("Can't initialized the workflow based on source ${transaction.paymentDetails.source}")
        }
    }

    /**
     * Each override passes its arguments to the selected workflow and returns its result, so
     * start, abort and action handling behave exactly as in that workflow.
     */
    override fun start(fallbackTransactionListener: FallbackTransactionListener) = workflow.start(fallbackTransactionListener)

    override fun abort(listener: ResultListener) = workflow.abort(listener)

    override fun canBeAborted(): Boolean = workflow.canBeAborted()

    override fun abortAsResultOfAccessoryDisconnect() = workflow.abortAsResultOfAccessoryDisconnect()

    override fun requestAction(action: TransactionAction, actionSupport: TransactionActionSupport) =
            workflow.requestAction(action, actionSupport)

    override fun continueWithAction(action: TransactionAction, actionResponse: TransactionActionResponse?) =
            workflow.continueWithAction(action, actionResponse)
}
