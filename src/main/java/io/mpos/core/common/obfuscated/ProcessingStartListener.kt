/*
 * Receives card-processing callbacks from a payment accessory and turns each outcome into calls on
 * an AbstractPaymentWorkflow. The approved and declined callbacks copy cryptogram ICC data into
 * the receipt and check that the transaction is allowed. They then enforce CVM rules, run DCC
 * handling, take online PIN if needed, and start the execute fragment. Its outcome leads either to
 * a completion prompt or straight to finalizing. Online authorization goes back to the workflow's
 * accessory step instead. Cancel, failure, EMV errors and identification end the profiler
 * measurement and pass the outcome to the workflow's error or cancel handling. The class and the
 * workflow both read and change the same transaction's payment details, which are cast to
 * DefaultPaymentDetails throughout.
 */
package io.mpos.core.common.obfuscated

import bolts.Task
import io.mpos.accessories.Accessory
import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.logger.logWarn
import io.mpos.paymentdetails.ApplicationInformation
import io.mpos.paymentdetails.PaymentDetailsSource
import io.mpos.paymentdetails.PinInformation
import io.mpos.paymentdetails.PinInformationStatus
import io.mpos.shared.accessories.ProcessingOnDeviceMeasurement
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.CancelReason
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.CardType
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.EmvErrorType
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.FallbackStatus
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.helper.PaymentDetailsCustomerVerificationHelper
import io.mpos.shared.helper.Profiler
import io.mpos.shared.localization.LocalizationPrompt
import io.mpos.shared.paymentdetails.BypassedVerificationMethod
import io.mpos.shared.paymentdetails.DefaultPaymentDetails
import io.mpos.shared.paymentdetails.DefaultPinInformation
import io.mpos.shared.paymentdetails.MagstripeInformation
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed
import io.mpos.shared.paymentdetails.PaymentDetailsFallbackReason
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper
import io.mpos.shared.paymentdetails.PaymentDetailsMagstripeWrapper
import io.mpos.shared.paymentdetails.PaymentDetailsSchemesContainer
import io.mpos.shared.provider.CardHelper
import io.mpos.shared.provider.ProcessingOptionsContainer
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.shared.workflows.PaymentWorkflowState
import io.mpos.specs.bertlv.TlvObject
import io.mpos.specs.emv.TagCardholderVerificationMethodResults
import io.mpos.specs.helper.ByteHelper
import io.mpos.transactions.TransactionState
import io.mpos.transactions.TransactionStatus
import io.mpos.transactions.TransactionStatusDetailsCodes.ERROR_TERMINAL_BATTERY_LOW
import io.mpos.transactions.TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR
import java.util.EnumSet
import java.util.Locale

/**
 * The transaction property is the one the private helpers mostly use. Callbacks also receive a
 * transaction argument, which handleCancelReason, handleFailure and showPinUpdate use instead, so
 * both must refer to the same transaction for receipt data to land in the right place.
 */
class ProcessingStartListener(val transaction: DefaultTransaction,
                              private val profiler: Profiler,
                              private val paymentTextDisplayer: PaymentAccessoryDisplayer,
                              private val paymentTextDisplayerHelper: PaymentDisplayModule,
                              private val processingOptionsContainer: ProcessingOptionsContainer,
                              val paymentWorkflow: AbstractPaymentWorkflow) : CardProcessingDoneCallbacks {

    /**
     * Used only for the warning logged when an UNKNOWN card type is presented.
     */
    private var logTag: String = "CardProcessingStartTransactionListener"

    private var transactionFinished = false
    /**
     * Milliseconds that emvError waits on a background thread before it calls
     * paymentWorkflow.handleEmvError.
     */
    private val emvErrorDelayMillis: Long = 2000

    /**
     * CVM methods supported by the SDK, when transaction is debit or unionpay.
     */
    private val supportedCvmMethods = EnumSet.of(PaymentDetailsCustomerVerificationDetailed.PIN_ONLINE,
            PaymentDetailsCustomerVerificationDetailed.CUSTOMER_DEVICE)

    /**
     * Always returns true, with no checks on the accessory or transaction.
     */
    override fun continueAfterIdentification(accessory: PaymentAccessory, transaction: DefaultTransaction): Boolean {
        return true
    }

    override fun accountSelection() {
    }

    /**
     * Flags manual application selection on the current payment details. It then asks the workflow
     * to restart card detection in a state that accepts chip cards only.
     */
    override fun manualApplicationSelection(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        val paymentDetails = transaction.paymentDetails as DefaultPaymentDetails
        paymentDetails.setManualApplicationSelection(true)
        paymentWorkflow.returnFallback(DetectionState.WAITING_FOR_CARD_ICC_ONLY)
    }

    override fun appSelection(accessory: PaymentAccessory,
                              transaction: DefaultTransaction,
                              applications: List<ApplicationInformation>) {
        //Not used
    }

    /**
     * Reaching identification in this flow is treated as an internal inconsistency. The receipt is
     * filled from AAC data and the transaction ends with ERROR_TERMINAL_ERROR.
     */
    override fun identified(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        ProcessingOnDeviceMeasurement.reportEndWithError(profiler, "failed", transaction)
        val paymentDetails = transaction.paymentDetails as DefaultPaymentDetails
        val wrapper = PaymentDetailsIccWrapper(paymentDetails)
        PaymentHelper.applyReceiptDetailsFromIccData(wrapper.dataAac, transaction)
        paymentWorkflow.errorTransaction(ERROR_TERMINAL_ERROR, DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, "Identification steps was triggered incorrectly"))
    }

    /**
     * Sets transactionFinished, which completeOnlineAuthorization sets again. Ending the profiler
     * measurement first keeps it from timing the follow-up workflow step.
     */
    override fun onlineAuthorization(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        transactionFinished = true
        ProcessingOnDeviceMeasurement.reportEnd(profiler, "online auth", transaction)
        completeOnlineAuthorization()
    }

    /**
     * Always returns false. DCC is instead triggered by handleDccSelection after an approved or
     * declined result.
     */
    override fun dccSelection(accessory: PaymentAccessory, transaction: DefaultTransaction): Boolean {
        return false
    }

    override fun alternativeCard(accessory: PaymentAccessory,
                                 transaction: DefaultTransaction,
                                 cardType: CardType,
                                 magstripeInformation: MagstripeInformation?,
                                 isFallback: Boolean) {
        // The when is exhaustive over CardType. MAGSTRIPE needs magstripeInformation, and
        // requireNotNull throws IllegalArgumentException if it is null. ICC reuses the current
        // details for a magstripe fallback, while EMV and MAGSTRIPE send freshly built details.
        when (cardType) {
            CardType.MAGSTRIPE -> returnMagstripeCard(requireNotNull(magstripeInformation), isFallback)
            CardType.ICC -> fallbackToMagstripe()
            CardType.EMV -> returnEmvAlternativeCard()
            CardType.UNKNOWN -> logWarn(logTag, "UNKNOWN cardType presented, no action taken")
        }
    }

    /**
     * The profiler measurement ends before the cancel is handled, so the reported time excludes
     * the workflow's cancel handling.
     */
    override fun cancel(accessory: PaymentAccessory,
                        transaction: DefaultTransaction,
                        cancelReason: CancelReason) {
        ProcessingOnDeviceMeasurement.reportEnd(profiler, "cancel", transaction)
        handleCancelReason(transaction, cancelReason)
    }

    /**
     * Fills the receipt from the ARQC and copies the ARQC into the AAC slot. handleCancelReason
     * and handleFailure read dataAac, so they then find this cryptogram. The customer verification
     * is recomputed from the transaction before step3_2_executeOnAccessory(false) runs.
     */
    private fun completeOnlineAuthorization() {
        transactionFinished = true

        val paymentDetails: DefaultPaymentDetails = transaction.paymentDetails as DefaultPaymentDetails
        val wrapper: PaymentDetailsIccWrapper = PaymentDetailsIccWrapper(paymentDetails)
        PaymentHelper.applyReceiptDetailsFromIccData(wrapper.dataArqc, transaction)
        wrapper.setDataAac(wrapper.dataArqc)
        paymentDetails.customerVerificationDetailed = PaymentDetailsCustomerVerificationHelper.getCustomerVerificationDetailed(transaction)
        paymentWorkflow.step3_2_executeOnAccessory(false)
    }

    override fun switchToShopperLanguage(cardPreferredLanguages: MutableList<Locale>,
                                         terminalLanguages: MutableList<Locale>,
                                         continueAction: Runnable) {
        // Uses the accessory stored on the transaction property rather than any callback argument.
        // continueAction is handed to the workflow unchanged.
        paymentWorkflow.performShopperLanguageSwitch(cardPreferredLanguages, terminalLanguages, transaction.accessory, continueAction)
    }

    override fun approved(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        transactionFinished = true
        ProcessingOnDeviceMeasurement.reportEnd(profiler, "approved", transaction)
        completeApproval()
    }

    /**
     * The text array is ignored. Only the PIN information is shown on the accessory.
     */
    override fun pinUpdate(accessory: PaymentAccessory,
                           transaction: DefaultTransaction,
                           pinUpdate: PinInformation,
                           text: Array<String>?) {
        showPinUpdate(accessory, transaction, pinUpdate)
    }

    override fun declined(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        transactionFinished = true
        // This overload gets no transaction argument. The current status details are built into
        // the message string instead.
        ProcessingOnDeviceMeasurement.reportEnd(profiler, "declined by terminal or card, current status: " + transaction.statusDetails)
        returnDeclined()
    }

    override fun emvError(accessory: PaymentAccessory,
                          transaction: DefaultTransaction,
                          emvErrorType: EmvErrorType,
                          fallbackStatus: FallbackStatus?) {
        ProcessingOnDeviceMeasurement.reportEndWithError(profiler,
                ProcessingOnDeviceMeasurement.informationFromEmvError(transaction, emvErrorType, fallbackStatus))
        // A bolts background task does the 2 s wait, so the thread that delivered the callback is
        // not blocked during the delay.
        Task.callInBackground<Void> {
            Thread.sleep(emvErrorDelayMillis) // delay before the workflow handles the EMV error
            paymentWorkflow.handleEmvError(emvErrorType, fallbackStatus)
            // The Task<Void> callable must return a value, and null is its only possible result.
            null
        }
    }

    override fun failure(accessory: PaymentAccessory,
                         transaction: DefaultTransaction,
                         error: MposError) {
        // The profiler is always told "failed", whatever the error type is. The error type only
        // matters later, in handleFailure.
        ProcessingOnDeviceMeasurement.reportEndWithError(profiler, "failed", transaction)
        handleFailure(transaction, error)
    }

    /**
     * Builds empty payment details whose only set field is the ICC source. The transaction's
     * existing details are not reused here.
     */
    private fun returnEmvAlternativeCard() {
        val paymentDetail = DefaultPaymentDetails()
        paymentDetail.source = PaymentDetailsSource.ICC
        paymentWorkflow.returnAlternativeCardPresented(paymentDetail)
    }

    /**
     * Unlike the alternative-card paths, this changes the transaction's current payment details in
     * place. It marks them as a fallback caused by a card error before detection restarts with
     * magstripe fallback allowed.
     */
    private fun fallbackToMagstripe() {
        val paymentDetails = transaction.paymentDetails as DefaultPaymentDetails
        paymentDetails.isFallback = true
        paymentDetails.fallbackReason = PaymentDetailsFallbackReason.CARD_ERROR
        paymentWorkflow.returnFallback(DetectionState.MAGSTRIPE_FALLBACK_ALLOWED)
    }

    /**
     * Example: isFallback true gives source MAGNETIC_STRIPE_FALLBACK, the fallback flag and reason
     * CARD_ERROR. isFallback false sets only source MAGNETIC_STRIPE. Either way the track data and
     * scheme are attached to new details.
     */
    private fun returnMagstripeCard(magstripeInformation: MagstripeInformation, isFallback: Boolean) {
        val paymentDetail = DefaultPaymentDetails()
        if (isFallback) {
            paymentDetail.source = PaymentDetailsSource.MAGNETIC_STRIPE_FALLBACK
            paymentDetail.isFallback = true
            paymentDetail.fallbackReason = PaymentDetailsFallbackReason.CARD_ERROR
        } else {
            paymentDetail.source = PaymentDetailsSource.MAGNETIC_STRIPE
        }
        val wrapper = PaymentDetailsMagstripeWrapper(paymentDetail)
        wrapper.magstripeInformation = magstripeInformation
        // The scheme is derived from the masked account number. It is stored both as the scheme
        // and, through the schemes container, as the display scheme name on the wrapper.
        val scheme = CardHelper.schemeForAccountNumber(magstripeInformation.maskedAccountNumber, true)
        wrapper.schemeName = PaymentDetailsSchemesContainer.schemeNameForScheme(scheme)
        paymentDetail.scheme = scheme
        paymentWorkflow.returnAlternativeCardPresented(paymentDetail)
    }

    /**
     * The receipt is filled from AAC data before the workflow handles the cancel, so the receipt
     * details exist before the workflow acts on the cancel reason.
     */
    private fun handleCancelReason(transaction: DefaultTransaction, cancelReason: CancelReason) {
        val paymentDetails = transaction.paymentDetails as DefaultPaymentDetails
        val wrapper = PaymentDetailsIccWrapper(paymentDetails)
        PaymentHelper.applyReceiptDetailsFromIccData(wrapper.dataAac, transaction)
        paymentWorkflow.handleCancelReason(cancelReason)
    }

    /**
     * Fills the receipt from the TC and copies the TC into the ARQC slot. Later readers of
     * dataArqc then see the final approval cryptogram.
     */
    private fun completeApproval() {
        transactionFinished = true
        val paymentDetails: DefaultPaymentDetails = transaction.paymentDetails as DefaultPaymentDetails
        val wrapper: PaymentDetailsIccWrapper = PaymentDetailsIccWrapper(paymentDetails)
        PaymentHelper.applyReceiptDetailsFromIccData(wrapper.dataTc, transaction)
        wrapper.setDataArqc(wrapper.dataTc)
        continueIfTransactionAllowed()
    }

    /**
     * The allowed check uses the scheme, the source and the transaction type. A disallowed
     * combination sends detection back with CARD_NOT_SUPPORTED, and no CVM, DCC or PIN step runs.
     */
    private fun continueIfTransactionAllowed() {
        if (!processingOptionsContainer.isTransactionAllowed(transaction.paymentDetails.scheme,
                        transaction.paymentDetails.source, transaction.type)) {
            paymentWorkflow.returnFallback(DetectionState.CARD_NOT_SUPPORTED)
        } else {
            // CVM restrictions are applied before DCC, so the payment details are already
            // rewritten when the DCC continuation starts the PIN step.
            applyCvmRestrictions()
            handleDccSelection()
        }
    }

    private fun handleDccSelection() {
        // startOnlinePin runs only when the workflow invokes this continuation. If the workflow
        // never calls it, processing stops here.
        paymentWorkflow.handleDcc(true) {
            startOnlinePin()
        }
    }

    /**
     * Unless the scheme is debit or UnionPay, the CVM method indicated by the card is discarded.
     *
     * For debit or UnionPay only online pin and customer device are accepted. Any other CVM is
     * overwritten to be ONLINE_PIN and the CTQ and CVM result tags of the ICC data are replaced.
     */
    private fun applyCvmRestrictions() {
        // The first check clears the CVM for every scheme that is not debit or UnionPay. The
        // second check only runs for debit or UnionPay, so at most one of the two branches changes
        // anything.
        val paymentDetails: DefaultPaymentDetails = transaction.paymentDetails as DefaultPaymentDetails
        // Discard the card's CVM unless the scheme is debit or UnionPay
        if (!paymentWorkflow.isSchemeDebitOrUnionPay ) {
            paymentDetails.customerVerificationDetailed = PaymentDetailsCustomerVerificationDetailed.NONE
        }
        // Example: for a debit card whose CVM is NONE, NONE is not in supportedCvmMethods. The CVM
        // becomes PIN_ONLINE and all three cryptogram data sets have their CTQ and CVM result tags
        // rewritten.
        if (paymentWorkflow.isSchemeDebitOrUnionPay &&
                !supportedCvmMethods.contains(paymentDetails.customerVerificationDetailed)) {

            paymentDetails.customerVerificationDetailed = PaymentDetailsCustomerVerificationDetailed.PIN_ONLINE
            // This is the same object as paymentDetails, read again from the transaction.
            val updatedPaymentDetails = (transaction.paymentDetails as DefaultPaymentDetails)
            val wrapper: PaymentDetailsIccWrapper = PaymentDetailsIccWrapper(updatedPaymentDetails)
            // filterNotNull drops null entries before rewriting. A missing array stays null,
            // because replaceTlvTags returns null for null input.
            wrapper.dataAac = replaceTlvTags(wrapper.dataAac?.filterNotNull())
            wrapper.dataTc = replaceTlvTags(wrapper.dataTc?.filterNotNull())
            wrapper.dataArqc = replaceTlvTags(wrapper.dataArqc?.filterNotNull())
        }
    }

    /**
     * Replace tags	    TagName                                                                       | Value
     * 9F6C	            Card Transaction Qualifiers (CTQ)                                             | 8000
     * 9F34             Cardholder Verification Method (CVM) Results                                  | 020300
     * @param tags List of TLVObjects that could be processed
     * @return TLVObject array with the replaced tags
     */
    private fun replaceTlvTags(tags: List<TlvObject>?): Array<TlvObject>? {
        // A null list gives null back, so a missing cryptogram data set is written back as missing
        // rather than as an empty array.
        if (tags == null) {
            return null
        }
        val responseTags = ArrayList<TlvObject>()

        // Tag order is preserved. Every occurrence of a matching tag is replaced where it stands,
        // and other tags are copied unchanged. Tags that are absent are not added, so data without
        // 9F6C stays without it.
        for (tag: TlvObject in tags) {
            var tagFound = false
            // Card Transaction Qualifiers (CTQ)
            if (tag.tagBytes.contentEquals(ByteHelper.fromHexString("9F6C"))) {
                // Deserializes a fresh 9F6C object of length 2 carrying the 8000 value listed
                // above. The card's original value is discarded.
                responseTags.add(TlvObject.deserialize(ByteHelper.fromHexString("9F6C028000")))
                tagFound = true
            }
            // Cardholder Verification Method (CVM) Results
            if (tag.tagBytes.contentEquals(TagCardholderVerificationMethodResults.TAG_BYTES)) {
                // Deserializes a fresh 9F34 object of length 3 carrying the 020300 value listed
                // above.
                responseTags.add(TlvObject.deserialize(ByteHelper.fromHexString("9F3403020300")))
                tagFound = true
            }

            if(!tagFound) {
                responseTags.add(tag)
            }
        }
        return responseTags.toTypedArray()
    }

    /**
     * There are three cases. A non-PIN CVM goes straight to processing. A PIN CVM with no usable
     * PIN support on the accessory reports the card as not supported. Otherwise PIN entry starts,
     * unless PIN data is already in the ICC information.
     */
    private fun startOnlinePin() {
        if (!paymentWorkflow.cvmDetailed.isPin()) {
            startProcessing()
        } else if (!PaymentHelper.isPinReady(transaction.accessory)) {
            paymentWorkflow.returnFallback(DetectionState.CARD_NOT_SUPPORTED)
        } else {
            val iccWrapper = PaymentDetailsIccWrapper(transaction.paymentDetails)
            val iccInformation = iccWrapper.iccInformation
            if (iccInformation?.pinData != null) {
                /*
                 * PIN data is already present, this allows continuation, just as if pin had already been requested
                 */
                startProcessing()
            } else {
                // The transaction moves to AWAITING_PIN and the accessory shows an online-PIN
                // start prompt before the PIN entry fragment is created.
                transaction.propagateStateChange(TransactionState.AWAITING_PIN)
                val pinInformation = DefaultPinInformation(PinInformationStatus.STARTED, PinInformation.PinType.ONLINE, 0)
                paymentTextDisplayer.showPinInformation(transaction.accessory, pinInformation)
                // Each PIN entry outcome maps to one workflow action. Success, cancel and failure
                // hand control back to the workflow, and only a bypass continues directly to
                // processing here.
                val listener = object : DefaultTransactionListener() {
                    override fun onSuccess() {
                        // After a successful PIN entry the workflow's step3_1_execute runs, not
                        // startProcessing.
                        paymentWorkflow.step3_1_execute()
                    }

                    // A cancelled PIN entry aborts the whole transaction.
                    override fun onCancelled() {
                        paymentWorkflow.abortTransaction()
                    }

                    override fun onPinBypass() {
                        /*
                         * Payment should resume without requesting a PIN by accessory by overwriting the CVM to NONE
                         */
                        val updatedPaymentDetails = (transaction.paymentDetails as DefaultPaymentDetails)
                        updatedPaymentDetails.customerVerificationDetailed = PaymentDetailsCustomerVerificationDetailed.NONE
                        // Records that PIN was bypassed, in addition to clearing the CVM, so the
                        // bypass stays visible in the payment details.
                        updatedPaymentDetails.addBypassedVerificationMethods(listOf(BypassedVerificationMethod.PIN))
                        startProcessing()
                    }

                    override fun onFailure(error: MposError) {
                        // A PIN entry failure ends the transaction with ERROR_TERMINAL_ERROR and
                        // the error from the fragment.
                        paymentWorkflow.errorTransaction(ERROR_TERMINAL_ERROR, error)
                    }
                }
                // The fragment reports back only through the listener above. Calling start()
                // begins the PIN entry.
                paymentWorkflow.fragmentFactory.createPinEntryFragment(transaction,
                        paymentWorkflow,
                        true,
                        listener).start()
            }
        }
    }

    /**
     * The workflow state becomes IN_PAYMENT before processing starts. Approved and declined both
     * lead to post-payment, while pending skips straight to finalizing. Errors and failures are
     * passed on without a status details code.
     */
    private fun startProcessing() {
        // The IN_PAYMENT state is set before the execute fragment is created, so it already holds
        // while execution runs.
        paymentWorkflow.updateInternalWorkflowState(PaymentWorkflowState.IN_PAYMENT)
        val fragmentFactory = paymentWorkflow.fragmentFactory
        val listener = object : DefaultTransactionListener() {
            override fun onApproved() {
                startPostPayment()
            }

            override fun onPending() {
                paymentWorkflow.step6_finalize()
            }

            override fun onDeclined() {
                startPostPayment()
            }

            override fun onUnableToGoOnline(error: MposError) {
                // Going online failed, so the error is passed on without a status details code,
                // the same as a general failure.
                paymentWorkflow.errorTransaction(error)
            }

            override fun onReplaced(transaction: DefaultTransaction, oldTransaction: DefaultTransaction) {
                // not needed
            }

            override fun onFailure(error: MposError) {
                paymentWorkflow.errorTransaction(error)
            }
        }
        // Execution uses the workflow's transaction processor and reports its outcome only through
        // the listener above.
        fragmentFactory.createExecuteFragment(transaction, paymentWorkflow, paymentWorkflow.transactionProcessor, listener).start()
    }

    /**
     * The workflow moves to POST_PAYMENT and the transaction to AWAITING_COMPLETION before the
     * completion prompt is shown.
     */
    private fun startPostPayment() {
        paymentWorkflow.updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT)
        transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION)
        showCompletionPrompt()
    }

    /**
     * Every PIN update sets AWAITING_PIN again before the new PIN information is shown.
     */
    private fun showPinUpdate(accessory: PaymentAccessory,
                              transaction: DefaultTransaction,
                              pinUpdate: PinInformation) {
        transaction.propagateStateChange(TransactionState.AWAITING_PIN)
        paymentTextDisplayer.showPinInformation(accessory, pinUpdate)
    }

    /**
     * The prompt shows the final status code, type, workflow, amount and currency. Once it
     * succeeds, the transaction status decides the result. APPROVED returns approval, and any
     * other status returns a TRANSACTION_DECLINED failure. A prompt error ends the transaction
     * with ERROR_TERMINAL_ERROR.
     */
    private fun showCompletionPrompt() {
        paymentTextDisplayerHelper.showStatusPrompt(transaction.accessory,
                genericOperationSuccessFailureListener({ _: Accessory?, _: LocalizationPrompt? ->
                    if (transaction.status == TransactionStatus.APPROVED) {
                        paymentWorkflow.returnApproved()
                    } else {
                        paymentWorkflow.returnFailure(DefaultMposError(ErrorType.TRANSACTION_DECLINED, "The transaction was declined online"))
                    }
                }, { _: Accessory?, reason: MposError ->
                    paymentWorkflow.errorTransaction(ERROR_TERMINAL_ERROR, reason)
                }),
                LocalizationPrompt.COMPLETED_WITH_STATUS,
                transaction.statusDetails.code,
                transaction.type,
                transaction.workflow,
                transaction.amount,
                transaction.currency)
    }

    /**
     * Fills the receipt from the AAC and copies it into the ARQC slot. It then runs the same
     * allowed, CVM, DCC and PIN sequence as approval, so a declined card can still reach
     * execution.
     */
    private fun returnDeclined() {
        transactionFinished = true
        // The payment details go into the wrapper without the DefaultPaymentDetails cast used
        // elsewhere in this class.
        val wrapper: PaymentDetailsIccWrapper = PaymentDetailsIccWrapper(transaction.paymentDetails)
        PaymentHelper.applyReceiptDetailsFromIccData(wrapper.dataAac, transaction)
        wrapper.setDataArqc(wrapper.dataAac)

        continueIfTransactionAllowed()
    }

    /**
     * The receipt is filled from AAC data first. The error is then passed on by case: ERROR status
     * goes through with no code, ACCESSORY_BATTERY_LOW gets ERROR_TERMINAL_BATTERY_LOW, and
     * anything else gets ERROR_TERMINAL_ERROR.
     */
    private fun handleFailure(transaction: DefaultTransaction, reason: MposError) {
        val paymentDetails: DefaultPaymentDetails = transaction.paymentDetails as DefaultPaymentDetails
        val wrapper: PaymentDetailsIccWrapper = PaymentDetailsIccWrapper(paymentDetails)
        PaymentHelper.applyReceiptDetailsFromIccData(wrapper.dataAac, transaction)

        if (transaction.status == TransactionStatus.ERROR) {
            paymentWorkflow.errorTransaction(reason)
        } else {
            if (reason.errorType == ErrorType.ACCESSORY_BATTERY_LOW) {
                paymentWorkflow.errorTransaction(ERROR_TERMINAL_BATTERY_LOW, reason)
            } else {
                paymentWorkflow.errorTransaction(ERROR_TERMINAL_ERROR, reason)
            }
        }
    }
}
