package io.mpos.core.common.obfuscated

import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.core.common.obfuscated.PaymentHelper.applyReceiptDetailsFromIccData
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
import io.mpos.transactions.TransactionStatus
import io.mpos.transactions.TransactionStatusDetailsCodes

/**
 * Chip charge over the contact interface with the full EMV flow: the card asks for online
 * authorization, the transaction is executed at the gateway, the card completes it with the second
 * Generate AC, and the signature, identification and finalize steps follow. Application and account
 * selection, DCC, PIN updates, cancels, errors and the card removal and result prompts are the
 * same as in the Quick Chip charge, so those callbacks go to a QuickChipPaymentChargeListener.
 */
class ContactChargeTransactionListener(
    val transaction: DefaultTransaction,
    private val profiler: Profiler,
    paymentTextDisplayer: PaymentAccessoryDisplayer,
    paymentTextDisplayerHelper: PaymentDisplayModule,
    processingOptionsContainer: ProcessingOptionsContainer,
    val paymentWorkflow: AbstractPaymentWorkflow
) : CardProcessingDoneCallbacks by QuickChipPaymentChargeListener(
    transaction,
    profiler,
    paymentTextDisplayer,
    paymentTextDisplayerHelper,
    processingOptionsContainer,
    paymentWorkflow
) {

    /**
     * The card asks to go online (ARQC): the ARQC data goes onto the receipt, the verification the
     * card performed is recorded, and the transaction is executed at the gateway. The gateway's
     * answer is handed back to the card (step3_2), which then approves or declines.
     */
    override fun onlineAuthorization(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        ProcessingOnDeviceMeasurement.reportEnd(profiler, "online auth", this.transaction)
        this.transaction.setApprovalType(TransactionFlags.ApprovalType.ONLINE)
        val paymentDetails = this.transaction.paymentDetails as DefaultPaymentDetails
        applyReceiptDetailsFromIccData(PaymentDetailsIccWrapper(transaction.paymentDetails as DefaultPaymentDetails).dataArqc, transaction)
        paymentDetails.customerVerificationDetailed =
            PaymentDetailsCustomerVerificationHelper.getCustomerVerificationDetailed(this.transaction)
        paymentDetails.addBypassedVerificationMethods((transaction.paymentDetails as DefaultPaymentDetails).bypassedVerificationMethods)
        paymentWorkflow.step3_1_execute()
    }

    /**
     * The card accepted the gateway's answer (TC). A PENDING transaction goes on to signature,
     * identification and finalize; an approved or accepted one is done; anything else is voided.
     */
    override fun approved(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        ProcessingOnDeviceMeasurement.reportEnd(profiler, "approved", transaction)
        applyReceiptDetailsFromIccData(PaymentDetailsIccWrapper(transaction.paymentDetails).dataTc, transaction)
        when (this.transaction.status) {
            TransactionStatus.PENDING -> paymentWorkflow.step4_signature()
            TransactionStatus.APPROVED, TransactionStatus.ACCEPTED -> {
                paymentWorkflow.updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT)
                this.transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION)
                paymentWorkflow.returnApproved()
            }
            else -> paymentWorkflow.voidTransaction(TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED)
        }
    }

    /**
     * Before the transaction went online the decline is the card's first Generate AC; once it is in
     * payment, the card declined the gateway's answer with the second one. Either way the AAC data
     * goes onto the receipt and the transaction is voided.
     */
    override fun declined(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        ProcessingOnDeviceMeasurement.reportEnd(
            profiler,
            "declined by terminal or card, current status: " + transaction.statusDetails
        )
        applyReceiptDetailsFromIccData(PaymentDetailsIccWrapper(transaction.paymentDetails as DefaultPaymentDetails).dataAac, transaction)
        if (paymentWorkflow.state == PaymentWorkflowState.PREPAYMENT) {
            paymentWorkflow.voidTransaction(TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED_1ST_GEN_AC)
        } else {
            paymentWorkflow.voidTransaction(TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED_2ND_GEN_AC)
        }
    }
}
