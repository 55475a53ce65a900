package io.mpos.core.common.obfuscated

import io.mpos.core.common.obfuscated.PaymentHelper.applyReceiptDetailsFromIccData
import io.mpos.accessories.Accessory
import io.mpos.accessories.AccessoryConnectionState
import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.logger.logWarn
import io.mpos.paymentdetails.ApplicationInformation
import io.mpos.paymentdetails.InteracAccountType
import io.mpos.paymentdetails.PinInformation
import io.mpos.shared.accessories.ProcessingOnDeviceMeasurement
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener
import io.mpos.shared.accessories.modules.listener.InteractionApplicationSelectionListener
import io.mpos.shared.accessories.modules.listener.InteractionCheckingSavingsSelectionListener
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.helper.PaymentDetailsCustomerVerificationHelper
import io.mpos.shared.helper.Profiler
import io.mpos.shared.localization.LocalizationPrompt
import io.mpos.shared.localization.LocalizationPromptParameters
import io.mpos.shared.localization.LocalizationServer
import io.mpos.shared.paymentdetails.DefaultPaymentDetails
import io.mpos.shared.paymentdetails.MagstripeInformation
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper
import io.mpos.shared.provider.ProcessingOptionsContainer
import io.mpos.shared.transactions.CurrencyWrapper
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.shared.transactions.TransactionFlags
import io.mpos.shared.workflows.PaymentWorkflowState
import io.mpos.transactions.TransactionState
import io.mpos.transactions.TransactionStatus
import io.mpos.transactions.TransactionStatusDetailsCodes
import java.util.Locale

class QuickChipPaymentChargeListener(
    val transaction: DefaultTransaction,
    private val profiler: Profiler,
    private val paymentTextDisplayer: PaymentAccessoryDisplayer,
    private val paymentTextDisplayerHelper: PaymentDisplayModule,
    private val processingOptionsContainer: ProcessingOptionsContainer,
    val paymentWorkflow: AbstractPaymentWorkflow
) : CardProcessingDoneCallbacks {

    private val logTag = "PaymentChargeQuickChipTransactionListener"

    /**
     * Result of the identification step started by step4_signature. True finalizes the payment.
     * False first stores a merchant-abort error on the transaction and then aborts, so the abort
     * carries that error.
     */
    private val identificationCallback: (Boolean) -> Unit = {
        if (it) {
            paymentWorkflow.step6_finalize()
        } else {
            transaction.error = DefaultMposError(
                ErrorType.TRANSACTION_ABORTED,
                "transaction aborted by merchant during identification stage"
            )
            paymentWorkflow.abortTransaction(TransactionStatusDetailsCodes.ABORTED_MERCHANT_ABORTED)
        }
    }

    /**
     * Handed to step3_1_execute when the accessory could not go online. Approved and pending both
     * resolve the outcome from the transaction's current status.
     */
    private val workflowCallback = object : DefaultTransactionListener() {
        override fun onReplaced(
            transaction: DefaultTransaction,
            oldTransaction: DefaultTransaction
        ) {
        }

        override fun onApproved() {
            resolveTransactionStatus()
        }

        override fun onPending() {
            resolveTransactionStatus()
        }

        override fun onDeclined() {
            abortAndVoid()
        }

        override fun onFailure(error: MposError) {
            paymentWorkflow.errorTransaction(error)
        }

        override fun onUnableToGoOnline(error: MposError) {
            paymentWorkflow.errorTransaction(
                TransactionStatusDetailsCodes.ERROR_SERVER_UNAVAILABLE, error
            )
        }
    }

    /**
     * Only failures from the signature step are handled. The error is stored on the transaction
     * because errorTransaction() is called here without an error argument.
     */
    private val signatureListener = object : DefaultTransactionListener() {
        override fun onFailure(error: MposError) {
            transaction.error = error
            paymentWorkflow.errorTransaction()
        }
    }

    /**
     * The accessory approving is handled as an error with ERROR_APPROVED_OFFLINE. The TC data is
     * copied into the receipt details first, so the receipt still reflects the card's answer.
     */
    override fun approved(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        ProcessingOnDeviceMeasurement.reportEnd(profiler, "approved", transaction)
        applyReceiptDetailsFromIccData(PaymentDetailsIccWrapper(transaction.paymentDetails).dataTc, transaction)
        paymentWorkflow.errorTransaction(
            TransactionStatusDetailsCodes.ERROR_APPROVED_OFFLINE,
            DefaultMposError(
                ErrorType.ACCESSORY_ERROR,
                "Transaction was incorrectly approved online"
            )
        )
    }

    override fun declined(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        // If the accessory could not go online, the decline does not end the transaction and the
        // online step runs instead. Otherwise the decline counts as a first Generate AC decline,
        // and the transaction is voided with AAC receipt data.
        if (transaction.isUnableToGoOnline) {
            ProcessingOnDeviceMeasurement.reportEnd(
                profiler,
                "declined by terminal or card, current status: " + transaction.statusDetails
            )
            paymentWorkflow.step3_1_execute(workflowCallback)
        } else {
            ProcessingOnDeviceMeasurement.reportEnd(
                profiler,
                "declined, reason: " + TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED_1ST_GEN_AC
            )
            val paymentDetails = transaction.paymentDetails as DefaultPaymentDetails
            applyReceiptDetailsFromIccData(PaymentDetailsIccWrapper(paymentDetails).dataAac, transaction)
            paymentWorkflow.voidTransaction(TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED_1ST_GEN_AC)
        }
    }

    override fun onlineAuthorization(
        accessory: PaymentAccessory,
        defaultTransaction: DefaultTransaction
    ) {
        handleOnlineAuthorization(defaultTransaction)
    }

    override fun appSelection(
        accessory: PaymentAccessory,
        transaction: DefaultTransaction,
        applications: List<ApplicationInformation>
    ) {
        handleApplicationSelection(applications)
    }

    override fun accountSelection() {
        // The state is propagated before the request, so observers see the awaiting selection
        // while the accessory prompts.
        transaction.propagateStateChange(TransactionState.AWAITING_CHECKING_SAVINGS_SELECTION)
        transaction.accessory.interactionModule.requestAccountSelection(object :
            InteractionCheckingSavingsSelectionListener {
            override fun success(selected: InteracAccountType) {
                transaction.interacAccountType = selected
                // The selection is stored on the transaction before the card processing module
                // continues with it.
                transaction.accessory.cardProcessingModule.continueTransactionWithAccountSelection(transaction, selected)
            }

            override fun failure(error: MposError) {
                paymentWorkflow.errorTransaction()
            }
        })
    }

    /**
     * The parameter supplies the ARQC data and the bypassed verification methods. The detailed
     * customer verification and the merged bypassed methods are written onto this listener's
     * transaction.
     */
    private fun handleOnlineAuthorization(transactionState: DefaultTransaction) {
        ProcessingOnDeviceMeasurement.reportEnd(profiler, "online auth", transaction)
        transaction.setApprovalType(TransactionFlags.ApprovalType.ONLINE)
        val dataArqc = PaymentDetailsIccWrapper((transactionState.paymentDetails as DefaultPaymentDetails)).dataArqc
        applyReceiptDetailsFromIccData(dataArqc, transactionState)
        val customerVerificationDetailed =
            PaymentDetailsCustomerVerificationHelper.getCustomerVerificationDetailed(transaction)
        (transaction.paymentDetails as DefaultPaymentDetails).customerVerificationDetailed = customerVerificationDetailed
        (transaction.paymentDetails as DefaultPaymentDetails).addBypassedVerificationMethods((transactionState.paymentDetails as DefaultPaymentDetails).bypassedVerificationMethods)
        paymentWorkflow.step3_2_executeOnAccessory(false)
    }

    override fun cancel(
        accessory: PaymentAccessory,
        transaction: DefaultTransaction,
        cancelReason: AbstractCardProcessingModule.CancelReason
    ) {
        ProcessingOnDeviceMeasurement.reportEnd(profiler, "cancel", transaction)
        val iccData =
            PaymentDetailsIccWrapper(transaction.paymentDetails as DefaultPaymentDetails).dataAac
        applyReceiptDetailsFromIccData(iccData, transaction)
        paymentWorkflow.handleCancelReason(cancelReason)
    }

    override fun emvError(
        accessory: PaymentAccessory,
        transaction: DefaultTransaction,
        emvErrorType: AbstractCardProcessingModule.EmvErrorType,
        fallbackStatus: AbstractCardProcessingModule.FallbackStatus
    ) {
        ProcessingOnDeviceMeasurement.reportEndWithError(
            profiler,
            ProcessingOnDeviceMeasurement.informationFromEmvError(transaction, emvErrorType, fallbackStatus)
        )
        paymentWorkflow.handleEmvError(emvErrorType, fallbackStatus)
    }

    override fun pinUpdate(
        accessory: PaymentAccessory,
        transaction: DefaultTransaction,
        pinUpdate: PinInformation,
        text: Array<String>
    ) {
        paymentTextDisplayer.showPinInformation(accessory, pinUpdate)
    }

    /**
     * Decides whether processing continues past identification. It uses only the scheme, the
     * source and the transaction type from the configured processing options.
     */
    override fun continueAfterIdentification(
        accessory: PaymentAccessory,
        transaction: DefaultTransaction
    ): Boolean {
        return processingOptionsContainer.isTransactionAllowed(
            transaction.paymentDetails.scheme,
            transaction.paymentDetails.source,
            transaction.type
        )
    }

    /**
     * Any identified callback ends this payment with a CARD_NOT_SUPPORTED fallback.
     */
    override fun identified(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        ProcessingOnDeviceMeasurement.reportEnd(profiler, "card not supported", transaction)
        paymentWorkflow.returnFallback(DetectionState.CARD_NOT_SUPPORTED)
    }

    /**
     * DCC handling is left to the workflow. This method always reports true.
     */
    override fun dccSelection(accessory: PaymentAccessory, transaction: DefaultTransaction): Boolean {
        paymentWorkflow.handleIccWorkflowDccRequestAndContinue(accessory)
        return true
    }

    override fun failure(accessory: PaymentAccessory, transaction: DefaultTransaction, error: MposError) {
        ProcessingOnDeviceMeasurement.reportEndWithError(profiler, "failed", transaction)
        handleTerminalError(error)
    }

    /**
     * Only the timing is reported here. No workflow step is triggered.
     */
    override fun alternativeCard(
        accessory: PaymentAccessory,
        transaction: DefaultTransaction,
        cardType: AbstractCardProcessingModule.CardType,
        magstripeInformation: MagstripeInformation?,
        isFallback: Boolean
    ) {
        ProcessingOnDeviceMeasurement.reportEnd(profiler, "alternative card", transaction)
    }

    override fun manualApplicationSelection(accessory: PaymentAccessory, transaction: DefaultTransaction) {
    }

    override fun switchToShopperLanguage(
        cardPreferredLanguages: MutableList<Locale>,
        terminalLanguages: MutableList<Locale>,
        continueAction: Runnable
    ) {
        paymentWorkflow.performShopperLanguageSwitch(
            cardPreferredLanguages,
            terminalLanguages,
            transaction.accessory as PaymentAccessory,
            continueAction
        )
    }

    /**
     * The centred prompt text is built from the transaction's localization before the state change
     * and the selection request.
     */
    private fun handleApplicationSelection(mpfApplicationList: List<ApplicationInformation>) {
        val apps =
            LocalizationPromptParameters.createFromTransaction(transaction, LocalizationPrompt.APPLICATION_SELECTION).build()
        val data = LocalizationServer.getInstance().getCenteredLocalizationArray(apps)
        transaction.propagateStateChange(TransactionState.AWAITING_APPLICATION_SELECTION)
        transaction.accessory.interactionModule.requestApplicationSelection(
            mpfApplicationList,
            data,
            object : InteractionApplicationSelectionListener {
                override fun success(
                    accessory: Accessory,
                    applications: List<ApplicationInformation>,
                    selected: ApplicationInformation
                ) {
                    continueWithApplication(selected)
                }

                override fun failure(
                    accessory: Accessory,
                    applications: List<ApplicationInformation>,
                    error: MposError
                ) {
                    paymentWorkflow.errorTransaction()
                }
            })
    }

    /**
     * AAC receipt data is applied first. A transaction already in ERROR passes the error on
     * without a new status code. A low battery maps to ERROR_TERMINAL_BATTERY_LOW, and anything
     * else maps to ERROR_TERMINAL_ERROR.
     */
    private fun handleTerminalError(e: MposError) {
        val paymentDetails = (transaction.paymentDetails as DefaultPaymentDetails)
        applyReceiptDetailsFromIccData(
            PaymentDetailsIccWrapper(paymentDetails).dataAac,
            transaction
        )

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

    /**
     * Shows the card removal prompt and waits for removal before calling function. A missing
     * accessory, a card already gone or a disconnected accessory skips both steps and calls
     * function at once, so the completion chain still runs.
     */
    private fun displayCardRemovalPrompt(function: (Accessory) -> Unit) {
        if (transaction.accessory != null && transaction.accessory.isCardPresent) {
            if (transaction.accessory.connectionState != AccessoryConnectionState.CONNECTED) {
                logWarn(
                    logTag,
                    "Skipping displaying card removal prompt because of disconnected accessory"
                )
                function.invoke(transaction.accessory)
                return
            }
            val cardRemovalPrompt = paymentWorkflow.getCardRemovalPrompt(true)
            val amount = CurrencyWrapper(transaction.currency).formatAmountAndCurrency(transaction.amount)
            // When the prompt is shown, the flow waits for removal. A display failure ends with
            // returnFailure and function is not called.
            paymentTextDisplayerHelper.showStatusPromptWithArgs(
                transaction.accessory as PaymentAccessory,
                genericOperationSuccessFailureListener(
                    { _: Accessory?, _: LocalizationPrompt? -> detectCardRemoval(function) }
                ) { _: Accessory?, error -> paymentWorkflow.returnFailure(error) },
                cardRemovalPrompt, transaction.statusDetails.code,
                transaction.type, transaction.workflow, transaction.amount, transaction.currency, amount
            )
        } else {
            logWarn(
                logTag,
                "Skipping displaying card removal prompt because of missing accessory reference, or because card is not present any longer"
            )
            function.invoke(transaction.accessory)
        }
    }

    /**
     * POST_PAYMENT is set before waiting. Card presence is checked again because the card may have
     * been taken out while the prompt was shown.
     */
    private fun detectCardRemoval(function: (Accessory) -> Unit) {
        paymentWorkflow.updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT)
        if (transaction.accessory != null && transaction.accessory.isCardPresent) {
            transaction.accessory.cardProcessingModule.detectCardRemoval(
                CardRemovalWatcher(
                    function, this
                ), true
            )
        } else {
            function.invoke(transaction.accessory)
        }
    }

    /**
     * PROCESSING_TRANSACTION is shown first. The application selection continues only after the
     * display succeeds, and a display failure errors the transaction.
     */
    private fun continueWithApplication(information: ApplicationInformation) {
        paymentTextDisplayerHelper.showWorkflowPrompt(
            transaction.accessory,
            genericOperationSuccessFailureListener(
                { _: Accessory?, _: LocalizationPrompt? -> continueTransactionWithApp(information) }
            ) { _: Accessory?, error -> paymentWorkflow.errorTransaction() },
            LocalizationPrompt.PROCESSING_TRANSACTION, transaction.type,
            transaction.workflow, transaction.amount, transaction.currency
        )
    }

    /**
     * Success needs no action here. Only a failure to continue errors the transaction.
     */
    private fun continueTransactionWithApp(information: ApplicationInformation) {
        transaction.accessory.cardProcessingModule.continueTransactionWithAppSelection(
            transaction,
            information,
            genericOperationSuccessFailureListener(
                { _: PaymentAccessory, _: DefaultTransaction -> }
            ) { _: PaymentAccessory, _: MposError -> paymentWorkflow.errorTransaction() })
    }

    /**
     * Done, failed and finished all share one sequence: card removal prompt, then final result,
     * then done.
     */
    override fun whenDone(done: () -> Unit) {
        displayCardRemovalPrompt {
            displayFinalResult { done.invoke() }
        }
    }

    override fun whenFailed(error: MposError, done: () -> Unit) {
        displayCardRemovalPrompt {
            displayFinalResult { done.invoke() }
        }
    }

    override fun whenFinished(done: () -> Unit) {
        displayCardRemovalPrompt {
            displayFinalResult { done.invoke() }
        }
    }

    /**
     * A missing or disconnected accessory skips the prompt but still invokes listener, so the
     * caller's completion runs.
     */
    fun displayFinalResult(listener: () -> Unit) {
        // ------------------- Accessory Connection Handling -------------------
        if (transaction.accessory == null) {
            logWarn(logTag, "Skipping displaying final result because of missing accessory reference")
            listener.invoke()
            return
        }
        if (transaction.accessory.connectionState != AccessoryConnectionState.CONNECTED) {
            logWarn(logTag, "Skipping displaying final result due to disconnected accessory")
            listener.invoke()
            return
        }

        transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION)
        val amount = CurrencyWrapper(transaction.currency).formatAmountAndCurrency(transaction.amount)
        // listener is invoked on both success and failure of the prompt, so a display error does
        // not stop completion.
        paymentTextDisplayerHelper.showStatusPromptWithArgs(
            transaction.accessory,
            genericOperationSuccessFailureListener(
                { _: Accessory?, _: LocalizationPrompt? -> listener.invoke() }
            ) { _: Accessory?, _: MposError? -> listener.invoke() },
            paymentWorkflow.finalPrompt, transaction.statusDetails.code,
            transaction.type, transaction.workflow, transaction.amount, transaction.currency, amount
        )
    }

    /**
     * PENDING goes to the signature and identification step. APPROVED or ACCEPTED sets
     * POST_PAYMENT and AWAITING_COMPLETION before returnApproved. Any other status voids the
     * transaction.
     */
    private fun resolveTransactionStatus() {
        if (transaction.status == TransactionStatus.PENDING) {
            paymentWorkflow.step4_signature({ identificationCallback(it) }, signatureListener)
        } else if (transaction.status == TransactionStatus.APPROVED || transaction.status == TransactionStatus.ACCEPTED) {
            paymentWorkflow.updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT)
            transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION)
            paymentWorkflow.returnApproved()
        } else {
            abortAndVoid()
        }
    }

    /**
     * Receipt details are filled from the card's AAC data before the void.
     */
    private fun abortAndVoid() {
        val iccData = PaymentDetailsIccWrapper((transaction.paymentDetails as DefaultPaymentDetails)).dataAac
        applyReceiptDetailsFromIccData(iccData, transaction)
        paymentWorkflow.voidTransaction()
    }
}
