package io.mpos.core.common.obfuscated

import bolts.Task

import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.logger.logError
import io.mpos.paymentdetails.ApplicationInformation
import io.mpos.paymentdetails.PaymentDetailsSource
import io.mpos.paymentdetails.PinInformation
import io.mpos.shared.accessories.ProcessingOnDeviceMeasurement
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.helper.PaymentDetailsCustomerVerificationHelper
import io.mpos.shared.helper.Profiler
import io.mpos.shared.paymentdetails.DefaultPaymentDetails
import io.mpos.shared.paymentdetails.MagstripeInformation
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed
import io.mpos.shared.paymentdetails.PaymentDetailsFallbackReason
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper
import io.mpos.shared.paymentdetails.PaymentDetailsMagstripeWrapper
import io.mpos.shared.paymentdetails.PaymentDetailsSchemesContainer
import io.mpos.shared.provider.CardHelper
import io.mpos.shared.provider.ProcessingOptionsContainer
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.shared.transactions.TransactionFlags
import io.mpos.shared.workflows.PaymentWorkflowState
import io.mpos.transactions.TransactionState
import io.mpos.transactions.TransactionStatus
import io.mpos.transactions.TransactionStatusDetailsCodes

import java.util.Locale
import java.util.concurrent.Callable

class ContactlessTransactionListener(
    private val transaction: DefaultTransaction,
    private val profiler: Profiler,
    private val textDisplayer: AccessoryOperationHandler,
    private val paymentTextDisplayerHelper: PaymentDisplayModule,
    private val processingOptionsContainer: ProcessingOptionsContainer,
    private val paymentWorkflow: AbstractPaymentWorkflow
) : CardProcessingDoneCallbacks {

    /**
     * Set once the transaction reaches approved, declined or online authorization; after that
     * alternativeCard events are dropped so a late card event cannot send the workflow back to
     * detection.
     */
    private var finished: Boolean
    private val logTag = "PaymentRefundContactlessTransactionListener"
    private val sleepDuration = 2000L

    fun getPaymentWorkflow(): AbstractPaymentWorkflow {
        return paymentWorkflow
    }

    /**
     * No DCC selection in this flow.
     */
    override fun dccSelection(
        accessory: PaymentAccessory,
        transaction: DefaultTransaction
    ): Boolean {
        return false
    }

    override fun appSelection(
        accessory: PaymentAccessory,
        transaction: DefaultTransaction,
        applications: List<ApplicationInformation>
    ) {
    }

    /**
     * Account selection is not supported here and errors the transaction.
     */
    override fun accountSelection() {
        paymentWorkflow.errorTransaction()
    }

    /**
     * Identification is not expected in this flow: AAC receipt data is applied, then the
     * transaction errors as an internal inconsistency.
     */
    override fun identified(
        accessory: PaymentAccessory,
        transaction: DefaultTransaction
    ) {
        ProcessingOnDeviceMeasurement.reportEndWithError(
            profiler,
            "failed",
            transaction
        )
        val paymentDetailsIcc =
            PaymentDetailsIccWrapper(transaction.paymentDetails as DefaultPaymentDetails)
        PaymentHelper.applyReceiptDetailsFromIccData(paymentDetailsIcc.dataAac, transaction)
        paymentWorkflow.errorTransaction(
            TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, DefaultMposError(
                ErrorType.INTERNAL_INCONSISTENCY,
                "Identification steps was triggered incorrectly"
            )
        )
    }

    override fun onlineAuthorization(
        accessory: PaymentAccessory,
        transaction: DefaultTransaction
    ) {
        ProcessingOnDeviceMeasurement.reportEnd(
            profiler,
            "online auth",
            transaction
        )
        handleOnlineAuthorization()
    }

    /**
     * Processing always continues after identification.
     */
    override fun continueAfterIdentification(
        accessory: PaymentAccessory,
        transaction: DefaultTransaction
    ): Boolean {
        return true
    }

    override fun alternativeCard(
        accessory: PaymentAccessory,
        transaction: DefaultTransaction,
        cardType: AbstractCardProcessingModule.CardType,
        magstripeInformation: MagstripeInformation?,
        isFallback: Boolean
    ) {
        if (finished) {
            return
        }
        ProcessingOnDeviceMeasurement.reportEnd(
            profiler,
            "alternative card",
            transaction
        )
        handleAlternativeCard(cardType, magstripeInformation, isFallback)
    }

    /**
     * AAC receipt data is applied before the cancel reason is handled.
     */
    override fun cancel(
        accessory: PaymentAccessory,
        transaction: DefaultTransaction,
        cancelReason: AbstractCardProcessingModule.CancelReason
    ) {
        ProcessingOnDeviceMeasurement.reportEnd(
            profiler,
            "cancel",
            transaction
        )
        val paymentDetailsIcc =
            PaymentDetailsIccWrapper(transaction.paymentDetails as DefaultPaymentDetails)
        PaymentHelper.applyReceiptDetailsFromIccData(paymentDetailsIcc.dataAac, transaction)
        paymentWorkflow.handleCancelReason(cancelReason)
    }

    override fun approved(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        ProcessingOnDeviceMeasurement.reportEnd(
            profiler,
            "approved",
            transaction
        )
        handleApproved()
    }

    /**
     * The text argument is not used; the state changes to AWAITING_PIN before the PIN information
     * is shown.
     */
    override fun pinUpdate(
        accessory: PaymentAccessory,
        transaction: DefaultTransaction,
        pinUpdate: PinInformation,
        text: Array<String>?
    ) {
        handlePinUpdate(accessory, transaction, pinUpdate)
    }

    override fun switchToShopperLanguage(
        cardPreferredLanguages: List<Locale>,
        terminalLanguages: List<Locale>,
        continueAction: Runnable
    ) {
        paymentWorkflow.performShopperLanguageSwitch(
            cardPreferredLanguages,
            terminalLanguages,
            transaction.accessory as PaymentAccessory, continueAction
        )
    }

    /**
     * Flags manual selection, then requires the card to be inserted.
     */
    override fun manualApplicationSelection(
        accessory: PaymentAccessory,
        transaction: DefaultTransaction
    ) {
        val paymentDetails = transaction.paymentDetails as DefaultPaymentDetails
        paymentDetails.manualApplicationSelection = true
        paymentWorkflow.returnFallback(DetectionState.INSERT_REQUIRED)
    }

    override fun declined(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        // The status details are included in the profiler message.
        ProcessingOnDeviceMeasurement.reportEnd(
            profiler,
            "declined by terminal or card, current status: " + transaction.statusDetails
        )
        handleDeclined()
    }

    override fun emvError(
        accessory: PaymentAccessory,
        transaction: DefaultTransaction,
        emvErrorType: AbstractCardProcessingModule.EmvErrorType,
        fallbackStatus: AbstractCardProcessingModule.FallbackStatus?
    ) {
        ProcessingOnDeviceMeasurement.reportEndWithError(
            profiler,
            ProcessingOnDeviceMeasurement.informationFromEmvError(
                transaction,
                emvErrorType,
                fallbackStatus
            )
        )
        // Runs on a background thread because it sleeps 2000 ms, so the callback returns at once
        // and the pause happens before the workflow goes back to card detection.
        Task.callInBackground(Callable<Any?> {
            Thread.sleep(sleepDuration)
            val paymentDetails: DefaultPaymentDetails =
                transaction.paymentDetails as DefaultPaymentDetails
            // Cleared so a fallback flag from an earlier attempt does not carry into the next
            // detection round.
            paymentDetails.isFallback = false
            // Two interface errors wait for any card, ICC-required waits for chip only,
            // CARD_NOT_SUPPORTED starts over, and every other EMV error returns to detection as
            // card not supported.
            when (emvErrorType) {
                AbstractCardProcessingModule.EmvErrorType.INTERFACE_SWITCH_TO_ICC_MSR_REQUIRED, AbstractCardProcessingModule.EmvErrorType.INTERFACE_DISABLED -> {
                    paymentWorkflow.returnFallback(DetectionState.WAITING_FOR_CARD)
                }

                AbstractCardProcessingModule.EmvErrorType.INTERFACE_SWITCH_TO_ICC_REQUIRED -> {
                    paymentWorkflow.returnFallback(DetectionState.WAITING_FOR_CARD_ICC_ONLY)
                }

                AbstractCardProcessingModule.EmvErrorType.CARD_NOT_SUPPORTED -> {
                    paymentWorkflow.returnStartOver()
                }

                else -> {
                    paymentWorkflow.returnFallback(DetectionState.CARD_NOT_SUPPORTED)
                }
            }
            null
        })
    }

    override fun failure(
        accessory: PaymentAccessory,
        transaction: DefaultTransaction,
        error: MposError
    ) {
        ProcessingOnDeviceMeasurement.reportEndWithError(
            profiler,
            "failed",
            transaction
        )
        handleError(transaction, error)
    }

    private fun handleError(transaction: DefaultTransaction, e: MposError) {
        val paymentDetailsIcc =
            PaymentDetailsIccWrapper(transaction.paymentDetails)
        PaymentHelper.applyReceiptDetailsFromIccData(paymentDetailsIcc.dataAac, transaction)
        // A transaction already in ERROR gets the error passed on without a status details code.
        // Low battery gets its own code, and anything else is a terminal error.
        if (transaction.status == TransactionStatus.ERROR) {
            paymentWorkflow.errorTransaction(e)
        } else if (e.errorType === ErrorType.ACCESSORY_BATTERY_LOW) {
            paymentWorkflow.errorTransaction(
                TransactionStatusDetailsCodes.ERROR_TERMINAL_BATTERY_LOW,
                e
            )
        } else {
            paymentWorkflow.errorTransaction(
                TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR,
                e
            )
        }
    }

    private fun handlePinUpdate(
        paymentAccessory: PaymentAccessory,
        transaction: DefaultTransaction,
        pinInformation: PinInformation
    ) {
        transaction.propagateStateChange(TransactionState.AWAITING_PIN)
        textDisplayer.showPinInformation(paymentAccessory, pinInformation)
    }

    /**
     * Declined data goes onto the receipt from the AAC, then the same allowed check runs as on the
     * approval paths.
     */
    private fun handleDeclined() {
        finished = true
        val paymentDetailsIcc = PaymentDetailsIccWrapper(transaction.paymentDetails)
        PaymentHelper.applyReceiptDetailsFromIccData(paymentDetailsIcc.dataAac, transaction)
        paymentDetailsIcc.dataAac =
            paymentDetailsIcc.dataAac
        checkTransactionAllowed()
    }

    /**
     * TC data goes onto the receipt first; the online path then checks the status, and the offline
     * path checks whether the transaction is allowed.
     */
    private fun handleApproved() {
        finished = true
        val paymentDetailsIcc = PaymentDetailsIccWrapper(transaction.paymentDetails)
        PaymentHelper.applyReceiptDetailsFromIccData(paymentDetailsIcc.dataTc, transaction)
        if (transaction.isOnlineAuthorized) {
            handleOnlineApproved()
        } else {
            handleOfflineApproved()
        }
    }

    private fun handleOnlineApproved() {
        val paymentDetailsIcc = PaymentDetailsIccWrapper(transaction.paymentDetails)
        PaymentHelper.applyReceiptDetailsFromIccData(paymentDetailsIcc.dataTc, transaction)
        // Online authorization finished but the status is not APPROVED, so the transaction is
        // voided as declined instead of completed.
        if (transaction.status == TransactionStatus.APPROVED) {
            handlePostPayment()
        } else {
            paymentWorkflow.voidTransaction(TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED)
        }
    }

    private fun handleOfflineApproved() {
        val paymentDetailsIcc = PaymentDetailsIccWrapper(transaction.paymentDetails)
        // Applied after the TC data from handleApproved, so the offline path ends with ARQC
        // receipt details.
        PaymentHelper.applyReceiptDetailsFromIccData(
            paymentDetailsIcc.dataArqc,
            transaction
        )
        checkTransactionAllowed()
    }

    /**
     * Workflow and transaction state move to post payment and awaiting completion before
     * completion is shown.
     */
    private fun handlePostPayment() {
        paymentWorkflow.updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT)
        transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION)
        showCompletion()
    }

    private fun showCompletion() {
        // The `!!` throws NullPointerException when the transaction has no accessory. Success
        // returns approved, and failure errors with the given code.
        textDisplayer.showCompletedTransactionOrFail(
            transaction.accessory!!,
            transaction,
            { returnApproved() },
            { codes: TransactionStatusDetailsCodes?, e: MposError? ->
                errorWithCode(
                    codes, e
                )
            })
    }

    private fun handleOnlineAuthorization() {
        // Marked finished before any workflow call so that alternative card events arriving later
        // are ignored.
        finished = true
        transaction.setApprovalType(TransactionFlags.ApprovalType.ONLINE)
        val paymentDetails = transaction.paymentDetails as DefaultPaymentDetails
        val paymentDetailsIcc = PaymentDetailsIccWrapper(paymentDetails)
        PaymentHelper.applyReceiptDetailsFromIccData(
            paymentDetailsIcc.dataArqc,
            transaction
        )
        // When the transaction is allowed, checkTransactionAllowed overwrites this with NONE; the
        // computed value stays only when the transaction is rejected.
        paymentDetails.customerVerificationDetailed =
            PaymentDetailsCustomerVerificationHelper.getCustomerVerificationDetailed(transaction)
        checkTransactionAllowed()
    }

    /**
     * A scheme, source and type combination that is not allowed goes back to detection as card not
     * supported and skips DCC. Otherwise DCC is handled without selection, and restartPayment runs
     * as the continuation.
     */
    private fun checkTransactionAllowed() {
        val paymentDetails = transaction.paymentDetails as DefaultPaymentDetails
        if (!processingOptionsContainer.isTransactionAllowed(
                paymentDetails.scheme,
                paymentDetails.source,
                transaction.type
            )
        ) {
            paymentWorkflow.returnFallback(DetectionState.CARD_NOT_SUPPORTED)
            return
        }
        paymentDetails.customerVerificationDetailed =
            PaymentDetailsCustomerVerificationDetailed.NONE
        paymentWorkflow.handleDcc(false) { restartPayment() }
    }

    /**
     * Approved and declined both continue to the approval step. Pending is treated as a PENDING
     * result and errors the transaction, and an onFailure error is returned as a failure.
     */
    private fun startRefundFragment() {
        paymentWorkflow.updateInternalWorkflowState(PaymentWorkflowState.IN_PAYMENT)
        paymentWorkflow.fragmentFactory.createExecuteFragment(
            transaction, paymentWorkflow,
            paymentWorkflow.getTransactionProcessor(),
            object : DefaultTransactionListener() {
                override fun onReplaced(
                    transaction: DefaultTransaction,
                    oldTransaction: DefaultTransaction
                ) {
                }

                override fun onApproved() {
                    runApprovalStep()
                }

                override fun onPending() {
                    paymentWorkflow.errorTransaction(
                        TransactionStatusDetailsCodes.ERROR_SERVER_INVALID_RESPONSE,
                        DefaultMposError(
                            ErrorType.TRANSACTION_ERROR, "Refund transaction" +
                                    " returned PENDING after execution"
                        )
                    )
                }

                override fun onDeclined() {
                    runApprovalStep()
                }

                override fun onUnableToGoOnline(mposError: MposError) {
                    paymentWorkflow.errorTransaction(mposError)
                }

                override fun onFailure(mposError: MposError) {
                    paymentWorkflow.returnFailure(mposError)
                }
            }
        ).start()
    }

    /**
     * Only OFFLINE uses the accessory operation; any other approval type, including the ONLINE set
     * during online authorization, executes on the accessory.
     */
    private fun handleApprovalType() {
        if (transaction.approvalType === TransactionFlags.ApprovalType.OFFLINE) {
            handleOfflineApprovalFlow()
            return
        }
        paymentWorkflow.step3_2_executeOnAccessory(true)
    }

    /**
     * Success returns approved, failure returns the error, and a coded error errors the
     * transaction with that code.
     */
    private fun handleOfflineApprovalFlow() {
        textDisplayer.performOperation(
            transaction.accessory as PaymentAccessory,
            transaction,
            { returnApprovedAfterDelay() },
            { v: Void?, e: MposError? ->
                returnFailure(
                    v, e
                )
            },
            { codes: TransactionStatusDetailsCodes?, e: MposError? ->
                reportError(
                    codes, e
                )
            })
    }

    private fun handleAlternativeCard(
        cardType: AbstractCardProcessingModule.CardType,
        magstripeInformation: MagstripeInformation?,
        fallback: Boolean
    ) {
        // Repeats the check in alternativeCard so direct callers also ignore card events after a
        // final outcome.
        if (finished) {
            return
        }
        // MAGSTRIPE needs magstripe data; requireNotNull throws IllegalArgumentException when it
        // is null. UNKNOWN and any other type make no workflow call.
        when (cardType) {
            AbstractCardProcessingModule.CardType.MAGSTRIPE -> {
                handleMagstripeCard(
                    requireNotNull(magstripeInformation),
                    fallback
                )
            }

            AbstractCardProcessingModule.CardType.ICC -> {
                handleIccFallback()
            }

            AbstractCardProcessingModule.CardType.EMV -> {
                handleEmvCard()
            }

            AbstractCardProcessingModule.CardType.UNKNOWN -> {
                logError(logTag, "UNKNOWN cardType presented")
            }

            else -> {}
        }
    }

    /**
     * Builds new payment details instead of reusing the transaction's. On fallback the source is
     * MAGNETIC_STRIPE_FALLBACK with CARD_ERROR as the reason.
     */
    private fun handleMagstripeCard(magstripeInformation: MagstripeInformation, fallback: Boolean) {
        val scheme = CardHelper.schemeForAccountNumber(
            magstripeInformation.maskedAccountNumber, true
        )
        val paymentDetails = DefaultPaymentDetails()
        paymentDetails.scheme = scheme
        if (fallback) {
            paymentDetails.source = PaymentDetailsSource.MAGNETIC_STRIPE_FALLBACK
            paymentDetails.isFallback = true
            paymentDetails.fallbackReason = PaymentDetailsFallbackReason.CARD_ERROR
        } else {
            paymentDetails.source = PaymentDetailsSource.MAGNETIC_STRIPE
        }
        val paymentDetailsMagstripe =
            PaymentDetailsMagstripeWrapper(paymentDetails)
        paymentDetailsMagstripe.magstripeInformation = magstripeInformation
        paymentDetailsMagstripe.schemeName = PaymentDetailsSchemesContainer.schemeNameForScheme(
            scheme
        )
        paymentWorkflow.returnAlternativeCardPresented(paymentDetails)
    }

    /**
     * An ICC card reported here marks the current details as a card-error fallback and lets
     * detection accept magstripe.
     */
    private fun handleIccFallback() {
        val paymentDetails = transaction.paymentDetails as DefaultPaymentDetails
        paymentDetails.isFallback = true
        paymentDetails.fallbackReason = PaymentDetailsFallbackReason.CARD_ERROR
        paymentWorkflow.returnFallback(DetectionState.MAGSTRIPE_FALLBACK_ALLOWED)
    }

    /**
     * Only the ICC source is set; nothing from the current payment details is carried over.
     */
    private fun handleEmvCard() {
        val paymentDetails = DefaultPaymentDetails()
        paymentDetails.source = PaymentDetailsSource.ICC
        paymentWorkflow.returnAlternativeCardPresented(paymentDetails)
    }

    private fun returnApproved() {
        paymentWorkflow.returnApproved()
    }

    private fun errorWithCode(statusDetailsCode: TransactionStatusDetailsCodes?, e: MposError?) {
        paymentWorkflow.errorTransaction(statusDetailsCode, e)
    }

    private fun restartPayment() {
        startRefundFragment()
    }

    private fun returnApprovedAfterDelay() {
        paymentWorkflow.returnApproved()
    }

    private fun returnFailure(v: Void?, e: MposError?) {
        paymentWorkflow.returnFailure(e)
    }

    private fun reportError(codes: TransactionStatusDetailsCodes?, e: MposError?) {
        paymentWorkflow.errorTransaction(codes, e)
    }

    private fun runApprovalStep() {
        handleApprovalType()
    }

    init {
        this.finished = false
    }
}
