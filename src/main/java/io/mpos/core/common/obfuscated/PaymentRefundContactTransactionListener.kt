package io.mpos.core.common.obfuscated

import io.mpos.accessories.Accessory
import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.paymentdetails.ApplicationInformation
import io.mpos.paymentdetails.InteracAccountType
import io.mpos.paymentdetails.PinInformation
import io.mpos.shared.accessories.ProcessingOnDeviceMeasurement
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.CancelReason
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.CardType
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.EmvErrorType
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.FallbackStatus
import io.mpos.shared.accessories.modules.listener.CardProcessingRemoveCardListener
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener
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
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper
import io.mpos.shared.provider.ProcessingOptionsContainer
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.shared.workflows.PaymentWorkflowState
import io.mpos.transactions.TransactionState
import io.mpos.transactions.TransactionStatus
import io.mpos.transactions.TransactionStatusDetailsCodes
import java.util.Locale

internal class PaymentRefundContactTransactionListener(
        val transaction: DefaultTransaction,
        private val profiler: Profiler,
        private val paymentWorkflow: PaymentAccessoryDisplayer,
        private val paymentSupport: PaymentDisplayModule,
        private val processingOptions: ProcessingOptionsContainer,
        val controller: AbstractPaymentWorkflow
) : CardProcessingDoneCallbacks {
    private val listenerName = "PaymentRefundContactTransactionListener"

    override fun appSelection(accessory: PaymentAccessory, transaction: DefaultTransaction, applications: List<ApplicationInformation>) {
        requestApplicationSelection(applications)
    }

    override fun accountSelection() {
        // The state is set before the prompt is shown, so observers already see it while the
        // shopper chooses.
        transaction.propagateStateChange(TransactionState.AWAITING_CHECKING_SAVINGS_SELECTION) //changing state to "awaiting account selection"
        transaction.accessory.interactionModule.requestAccountSelection(object : InteractionCheckingSavingsSelectionListener {
            override fun success(selected: InteracAccountType) {
                // The choice is stored on the transaction before processing continues, so later
                // steps can read it.
                transaction.interacAccountType = selected
                transaction.accessory.cardProcessingModule.continueTransactionWithAccountSelection(transaction, selected)
            }

            override fun failure(error: MposError) {
                controller.errorTransaction()
            }
        })
    }

    override fun identified(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        PaymentHelper.applyReceiptDetailsFromIccData(
                PaymentDetailsIccWrapper(transaction.paymentDetails).dataArqc,
                transaction)
        ProcessingOnDeviceMeasurement.reportEnd(profiler, "evaluate card")

        // The ARQC receipt data is applied and timing stopped before the allow-check, which may
        // end the flow by fallback.
        checkTransactionAllowed()
    }

    override fun onlineAuthorization(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        // A reader request for online authorization is handled as a decline and voided, not sent
        // to the server.
        handleOnlineDecline(transaction)
    }

    override fun alternativeCard(accessory: PaymentAccessory, transaction: DefaultTransaction, cardType: CardType, magstripeInformation: MagstripeInformation?, isFallback: Boolean) {
        ProcessingOnDeviceMeasurement.reportEnd(profiler, "alternative card")
    }

    override fun cancel(accessory: PaymentAccessory, transaction: DefaultTransaction, cancelReason: CancelReason) {
        ProcessingOnDeviceMeasurement.reportEnd(profiler, "cancel")

        // The cast throws if paymentDetails is not a DefaultPaymentDetails.
        PaymentHelper.applyReceiptDetailsFromIccData(
                PaymentDetailsIccWrapper((transaction.paymentDetails as DefaultPaymentDetails)).dataAac,
                transaction)
        controller.handleCancelReason(cancelReason)
    }

    override fun approved(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        ProcessingOnDeviceMeasurement.reportEnd(profiler, "approved")

        PaymentHelper.applyReceiptDetailsFromIccData(
                PaymentDetailsIccWrapper(transaction.paymentDetails).dataTc,
                transaction)
        // An offline approval from the reader ends in an error rather than success. Approval here
        // only comes from the online workflow started in startPaymentFlow. The TC data is still
        // copied first so the receipt reflects what the card returned.
        controller.errorTransaction(
                TransactionStatusDetailsCodes.ERROR_APPROVED_OFFLINE,
                DefaultMposError(
                        ErrorType.ACCESSORY_ERROR,
                        "The reader incorrectly approved the transaction offline"))
    }

    override fun pinUpdate(accessory: PaymentAccessory, transaction: DefaultTransaction, pinUpdate: PinInformation, text: Array<String>?) {
        paymentWorkflow.showPinInformation(accessory, pinUpdate)
    }

    override fun switchToShopperLanguage(cardPreferredLanguages: List<Locale>, terminalLanguages: List<Locale>, continueAction: Runnable) {
        controller.performShopperLanguageSwitch(cardPreferredLanguages, terminalLanguages, transaction.accessory as PaymentAccessory, continueAction)
    }

    override fun manualApplicationSelection(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        // Intentionally left empty
    }

    override fun declined(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        ProcessingOnDeviceMeasurement.reportEnd(profiler, "declined by terminal or card, current status: " + transaction.statusDetails)
        PaymentHelper.applyReceiptDetailsFromIccData(
                PaymentDetailsIccWrapper(transaction.paymentDetails).dataAac,
                transaction)
        controller.voidTransaction(TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED)
    }

    override fun emvError(accessory: PaymentAccessory, transaction: DefaultTransaction, emvErrorType: EmvErrorType, fallbackStatus: FallbackStatus?) {
        ProcessingOnDeviceMeasurement.reportEndWithError(profiler, ProcessingOnDeviceMeasurement.informationFromEmvError(transaction, emvErrorType, fallbackStatus))
        controller.handleEmvError(emvErrorType, fallbackStatus)
    }

    /**
     * Always false. DCC and surcharge go through the controller in checkTransactionAllowed
     * instead.
     */
    override fun dccSelection(accessory: PaymentAccessory, transaction: DefaultTransaction): Boolean {
        return false
    }

    override fun continueAfterIdentification(accessory: PaymentAccessory, transaction: DefaultTransaction): Boolean {
        return false
    }

    override fun failure(accessory: PaymentAccessory, transaction: DefaultTransaction, error: MposError) {
        ProcessingOnDeviceMeasurement.reportEndWithError(profiler, "failed", transaction)
        // The AAC data is applied before the controller is told, so the error receipt carries it.
        // The cast fails if paymentDetails is not a DefaultPaymentDetails.
        PaymentHelper.applyReceiptDetailsFromIccData(
                PaymentDetailsIccWrapper((transaction.paymentDetails as DefaultPaymentDetails)).dataAac,
                transaction)
        // If the transaction is already in ERROR, its existing status code is kept. Otherwise a
        // low reader battery gets its own code, and any other failure maps to a generic terminal
        // error.
        if (transaction.status == TransactionStatus.ERROR) {
            controller.errorTransaction(transaction.statusDetails.code, error)
        } else {
            if (error.errorType == ErrorType.ACCESSORY_BATTERY_LOW) {
                controller.errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_BATTERY_LOW, error)
            } else {
                controller.errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, error)
            }
        }
    }

    private fun requestApplicationSelection(applications: List<ApplicationInformation>) {
        val parameters = LocalizationPromptParameters
            .createFromTransaction(transaction, LocalizationPrompt.APPLICATION_SELECTION)
            .build()
        val prompt = LocalizationServer
            .getInstance()
            .getCenteredLocalizationArray(parameters)

        // The localized prompt is built first; the state then changes just before the selection is
        // shown on the reader.
        transaction.propagateStateChange(TransactionState.AWAITING_APPLICATION_SELECTION)

        transaction.accessory.interactionModule
            .requestApplicationSelection(
                applications,
                prompt,
                object : InteractionApplicationSelectionListener {
                    override fun success(
                        accessory: Accessory,
                        applications: List<ApplicationInformation>,
                        selected: ApplicationInformation
                    ) {
                        handleApplicationSelection(selected)
                    }

                    override fun failure(
                        accessory: Accessory,
                        applications: List<ApplicationInformation>,
                        error: MposError
                    ) {
                        controller.errorTransaction()
                    }
                }
            )
    }

    /**
     * A selected application is used only after the shopper confirms the amount. Declining the
     * confirmation errors the transaction.
     */
    private fun handleApplicationSelection(applicationInformation: ApplicationInformation) {
        paymentWorkflow.showProcessingTransaction(
            transaction.accessory as PaymentAccessory,
            transaction.type,
            { continueWithApplication(applicationInformation) },
            transaction.amount,
            transaction.currency,
            { _, _ -> controller.errorTransaction() }
        )
    }

    private fun continueWithApplication(applicationInformation: ApplicationInformation) {
        transaction.accessory.cardProcessingModule.continueTransactionWithAppSelection(
            transaction,
            applicationInformation,
            object : GenericOperationSuccessFailureListener<PaymentAccessory, DefaultTransaction> {
                // Success needs no action here; only failure ends the transaction.
                override fun onOperationSuccess(
                    accessory: PaymentAccessory,
                    transaction: DefaultTransaction
                ) {
                }
                override fun onOperationFailure(accessory: PaymentAccessory, error: MposError) {
                    controller.errorTransaction()
                }
            }
        )
    }

    /**
     * Only card scheme, source and transaction type that the processing options allow go on.
     * Anything else returns a CARD_NOT_SUPPORTED fallback.
     */
    private fun checkTransactionAllowed() {
        val paymentDetails = (transaction.paymentDetails as DefaultPaymentDetails)
        if (processingOptions.isTransactionAllowed(paymentDetails.scheme, paymentDetails.source, transaction.type)) {
            paymentDetails.customerVerificationDetailed = PaymentDetailsCustomerVerificationDetailed.NONE
            // DCC (called with false) runs first, and only then the online payment flow.
            controller.handleDcc(false,
                    ::startPaymentFlow
            )
        } else {
            controller.returnFallback(DetectionState.CARD_NOT_SUPPORTED)
        }
    }

    private fun startPaymentFlow() {
        // The workflow state is set to IN_PAYMENT before the online workflow is created and
        // started.
        controller.updateInternalWorkflowState(PaymentWorkflowState.IN_PAYMENT)
        controller.fragmentFactory.createExecuteFragment(transaction, controller, controller.transactionProcessor, object : DefaultTransactionListener() {
            // approved
            override fun onApproved() {
                awaitCardRemoval()
            }

            // A pending server result is treated as an invalid response, not as approval.
            override fun onPending() {
                controller.errorTransaction(
                        TransactionStatusDetailsCodes.ERROR_SERVER_INVALID_RESPONSE,
                        DefaultMposError(
                                ErrorType.SERVER_INVALID_RESPONSE,
                                "Server response indicated an invalid state"))
            }

            // declined
            override fun onDeclined() {
                controller.voidTransaction(TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED)
            }

            // unable to go online
            override fun onUnableToGoOnline(error: MposError) {
                controller.errorTransaction(error)
            }

            // failed
            override fun onFailure(error: MposError) {
                controller.errorTransaction(error)
            }

            // State changes from the online workflow are ignored here.
            override fun onReplaced(oldTransaction: DefaultTransaction, newTransaction: DefaultTransaction) {}

        }).start()
    }

    /**
     * After approval the steps run in order: card removal prompt, removal detection, completion
     * screen, then returnApproved. Approval is reported only once the card is out.
     */
    private fun awaitCardRemoval() {
        controller.updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT)
        transaction.propagateStateChange(TransactionState.AWAITING_CARD_REMOVAL)
        paymentWorkflow.showRemoveCardWithStatusAndType(transaction.accessory as PaymentAccessory,
                transaction,
                transaction.type,
                Runnable { checkCardRemoval() },
                { errorStatus: TransactionStatusDetailsCodes, error: MposError -> controller.errorTransaction(errorStatus, error) }
        )
    }

    private fun checkCardRemoval() {
        controller.updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT)
        transaction.accessory.cardProcessingModule.detectCardRemoval(object : CardProcessingRemoveCardListener {
            override fun success(accessory: PaymentAccessory) {
                awaitCompletion()
            }

            // A cancel during removal detection is ignored, so only success or failure moves the
            // flow on.
            override fun cancel(accessory: PaymentAccessory, cancelReason: AbstractCardProcessingModule.CancelReason) {

            }

            override fun failure(accessory: PaymentAccessory, error: MposError) {
                controller.errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, error)
            }

        }, true)
    }

    /**
     * returnApproved runs only from the completion screen's continue action.
     */
    private fun awaitCompletion() {
        controller.updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT)
        transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION)
        paymentWorkflow.showCompletedTransaction(transaction.accessory as PaymentAccessory,
                transaction,
                Runnable { controller.returnApproved() }
        )
    }

    /**
     * The transaction parameter is used only for the log text; all updates go to this listener's
     * own transaction.
     */
    private fun handleOnlineDecline(transaction: DefaultTransaction) {
        ProcessingOnDeviceMeasurement.reportEnd(
                profiler,
                "declined by terminal or card, current status: " + transaction.statusDetails)
        PaymentHelper.applyReceiptDetailsFromIccData(
                PaymentDetailsIccWrapper(this.transaction.paymentDetails).dataArqc,
                this.transaction)
        val paymentDetails = (this.transaction.paymentDetails as DefaultPaymentDetails)

        // The detailed verification result is taken from the transaction before voiding, so the
        // decline record carries it.
        paymentDetails.customerVerificationDetailed = PaymentDetailsCustomerVerificationHelper.getCustomerVerificationDetailed((this.transaction))
        paymentDetails.addBypassedVerificationMethods(paymentDetails.bypassedVerificationMethods)
        controller.voidTransaction(TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED)
    }
}
