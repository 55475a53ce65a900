package io.mpos.core.common.obfuscated

import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.errors.MposError
import io.mpos.paymentdetails.PinInformation
import io.mpos.shared.accessories.ProcessingOnDeviceMeasurement
import io.mpos.shared.helper.PaymentDetailsCustomerVerificationHelper
import io.mpos.shared.helper.Profiler
import io.mpos.shared.paymentdetails.DefaultPaymentDetails
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper
import io.mpos.shared.provider.ProcessingOptionsContainer
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.shared.transactions.TransactionFlags
import io.mpos.shared.workflows.PaymentWorkflowState
import io.mpos.transactions.TransactionState
import io.mpos.transactions.TransactionStatusDetailsCodes

/**
 * Charge (or verification) with a card tapped on the reader. The card either asks to go online
 * (ARQC) or approves offline (TC); both are executed at the gateway, and an approved or pending
 * result goes on to signature, identification and finalize. A card decline voids the transaction.
 * Card events that end the tap (another card, EMV errors, manual application selection, cancels and
 * failures) are handled as for a contactless refund, so those callbacks go to a
 * ContactlessTransactionListener.
 */
class OnDevicePaymentListener(
    private val transaction: DefaultTransaction,
    private val profiler: Profiler,
    private val paymentTextDisplayer: PaymentAccessoryDisplayer,
    paymentTextDisplayerHelper: PaymentDisplayModule,
    private val processingOptionsContainer: ProcessingOptionsContainer,
    private val paymentWorkflow: AbstractPaymentWorkflow,
    private val fragmentFactory: ProcessingWorkflowFactory,
) : CardProcessingDoneCallbacks by ContactlessTransactionListener(
    transaction,
    profiler,
    CompletionStatusPromptHandler(),
    paymentTextDisplayerHelper,
    processingOptionsContainer,
    paymentWorkflow
) {

    override fun onlineAuthorization(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        ProcessingOnDeviceMeasurement.reportEnd(profiler, "online auth", transaction)
        this.transaction.setApprovalType(TransactionFlags.ApprovalType.ONLINE)
        val paymentDetails = this.transaction.paymentDetails as DefaultPaymentDetails
        PaymentHelper.applyReceiptDetailsFromIccData(PaymentDetailsIccWrapper(paymentDetails).dataArqc, this.transaction)
        paymentDetails.customerVerificationDetailed =
            PaymentDetailsCustomerVerificationHelper.getCustomerVerificationDetailed(this.transaction)
        executeIfAllowed()
    }

    override fun approved(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        ProcessingOnDeviceMeasurement.reportEnd(profiler, "approved", transaction)
        this.transaction.setApprovalType(TransactionFlags.ApprovalType.OFFLINE)
        PaymentHelper.applyReceiptDetailsFromIccData(PaymentDetailsIccWrapper(this.transaction.paymentDetails).dataTc, this.transaction)
        executeIfAllowed()
    }

    override fun declined(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        ProcessingOnDeviceMeasurement.reportEnd(
            profiler,
            "declined by terminal or card, current status: " + transaction.statusDetails
        )
        PaymentHelper.applyReceiptDetailsFromIccData(PaymentDetailsIccWrapper(this.transaction.paymentDetails).dataAac, this.transaction)
        paymentWorkflow.voidTransaction(TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED)
    }

    override fun pinUpdate(accessory: PaymentAccessory, transaction: DefaultTransaction, pinUpdate: PinInformation, text: Array<String>?) {
        transaction.propagateStateChange(TransactionState.AWAITING_PIN)
        paymentTextDisplayer.showPinInformation(accessory, pinUpdate)
    }

    /**
     * A scheme, source and type the processing options do not allow goes back to detection as card
     * not supported; otherwise the contactless DCC step runs before the transaction is executed.
     */
    private fun executeIfAllowed() {
        val paymentDetails = transaction.paymentDetails as DefaultPaymentDetails
        if (!processingOptionsContainer.isTransactionAllowed(paymentDetails.scheme, paymentDetails.source, transaction.type)) {
            paymentWorkflow.returnFallback(DetectionState.CARD_NOT_SUPPORTED)
            return
        }
        paymentWorkflow.handleDcc(true) { execute() }
    }

    /**
     * Approved and pending go on to signature, identification and finalize; declined is voided;
     * not reaching the gateway and failures error the transaction.
     */
    private fun execute() {
        paymentWorkflow.updateInternalWorkflowState(PaymentWorkflowState.IN_PAYMENT)
        fragmentFactory.createExecuteFragment(
            transaction, paymentWorkflow, paymentWorkflow.transactionProcessor,
            object : DefaultTransactionListener() {
                // approved
                override fun onApproved() {
                    paymentWorkflow.step4_signature()
                }

                // pending
                override fun onPending() {
                    paymentWorkflow.step4_signature()
                }

                // declined
                override fun onDeclined() {
                    paymentWorkflow.voidTransaction(TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED)
                }

                // unable to go online
                override fun onUnableToGoOnline(error: MposError) {
                    paymentWorkflow.errorTransaction(TransactionStatusDetailsCodes.ERROR_SERVER_UNAVAILABLE, error)
                }

                // failed
                override fun onFailure(error: MposError) {
                    paymentWorkflow.errorTransaction(error)
                }

                override fun onReplaced(transaction: DefaultTransaction, oldTransaction: DefaultTransaction) {
                }
            }
        ).start()
    }
}
