/*
 * Runs an EBT payment on a card accessory along one of two paths, chosen at start from the
 * workflow configuration. The voucher path gathers card data, voucher number and authorization
 * code through the EBT component, asks the shopper to review them and then starts online
 * execution. The swipe path prompts for a magstripe swipe, checks the card's scheme and hands off
 * to a PIN workflow fragment, which then starts execution. Both paths end in
 * step3_2_executeOnAccessory, which shows an awaiting-completion screen before reporting approval
 * or failure. The flags and lateinit fields set in internalStart are read by every later step, so
 * internalStart must run first.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.components.AccessoryComponentType
import io.mpos.accessories.components.interaction.AbortReason
import io.mpos.accessories.components.interaction.AskForCardDataListener
import io.mpos.accessories.components.interaction.AskForConfirmationListener
import io.mpos.accessories.components.interaction.AskForNumberListener
import io.mpos.accessories.components.interaction.CardData
import io.mpos.accessories.components.interaction.CardDataPrompt
import io.mpos.accessories.components.interaction.ConfirmationKey
import io.mpos.accessories.components.interaction.DefaultCardData
import io.mpos.accessories.components.interaction.EbtComponent
import io.mpos.accessories.components.interaction.InteractionPrompt
import io.mpos.accessories.components.interaction.moto.AskForUiConfigurationListener
import io.mpos.accessories.components.interaction.parameters.AskForCardDataParameters
import io.mpos.accessories.components.interaction.parameters.AskForNumberInteractionParameters
import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.errors.MposRuntimeException
import io.mpos.paymentdetails.PaymentDetailsSource
import io.mpos.shared.accessories.PaymentAccessoryRequirement
import io.mpos.shared.accessories.ProcessingOnDeviceMeasurement
import io.mpos.shared.accessories.SecureFieldUiConfiguration
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule
import io.mpos.shared.accessories.modules.listener.CardProcessingDetectCardListener
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.helper.Profiler
import io.mpos.shared.localization.LocalizationPrompt
import io.mpos.shared.paymentdetails.DefaultPaymentDetails
import io.mpos.shared.paymentdetails.MagstripeInformation
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed
import io.mpos.shared.paymentdetails.PaymentDetailsMagstripeWrapper
import io.mpos.shared.paymentdetails.PaymentDetailsManualInputWrapper
import io.mpos.shared.paymentdetails.PaymentDetailsSchemesContainer
import io.mpos.shared.processors.TransactionProcessor
import io.mpos.shared.provider.CardHelper
import io.mpos.shared.provider.configuration.Configuration
import io.mpos.shared.transactions.BaseTransaction
import io.mpos.shared.transactions.CurrencyWrapper
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.transactions.TransactionState
import io.mpos.transactions.TransactionStatus
import io.mpos.transactions.TransactionStatusDetailsCodes
import io.mpos.transactions.TransactionType
import io.mpos.transactions.TransactionWorkflowType
import io.mpos.transactions.parameters.EbtWorkflowConfiguration

import java.util.EnumSet
import java.util.Locale

import javax.inject.Inject

/**
 * Built by injection. Creating it throws MposRuntimeException with ACCESSORY_COMPONENT_NOT_FOUND
 * when the transaction's accessory has no EBT component, because ebtComponent is resolved while
 * the object is being constructed.
 */
internal class EbtWorkflow @Inject constructor(
    processor: TransactionProcessor,
    configuration: Configuration,
    locale: Locale,
    transaction: DefaultTransaction,
    paymentWorkflowFactory: PaymentWorkflowFactory,
    profiler: Profiler,
    paymentTextDisplayer: PaymentTextDisplayer,
    completionNotifier: CompletionNotifier,
) : AbstractPaymentWorkflow(
    processor,
    configuration,
    locale,
    transaction,
    paymentWorkflowFactory,
    profiler,
    paymentTextDisplayer,
    completionNotifier
) {

    /**
     * Copied from the accessory in internalStart. It is lateinit, so reading it before start
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var paymentAccessoryRequirements: EnumSet<PaymentAccessoryRequirement>
    /**
     * The safe cast turns both a missing component and a component of another type into the
     * exception below, so an instance never exists without a usable EbtComponent.
     */
    private val ebtComponent: EbtComponent = transaction.accessory.getAccessoryComponent(AccessoryComponentType.EBT)
            as? EbtComponent
        ?: throw MposRuntimeException(
            DefaultMposError(
                ErrorType.ACCESSORY_COMPONENT_NOT_FOUND,
                "The accessory does not support EBT transactions"
            )
        )
    /**
     * Wraps the transaction's payment details. The voucher path fills it step by step (card data,
     * then voucher number, then authorization code), and askForReview reads all three back.
     */
    private lateinit var manualInputWrapper: PaymentDetailsManualInputWrapper
    /**
     * Set by the first abort call and not reset in this class, so every later abort call returns
     * at once.
     */
    private var aborting = false
    /**
     * Both flags stay false unless the workflow configuration is an EbtWorkflowConfiguration that
     * sets them.
     */
    private var voucherWorkflow = false
    private var balanceInquiry = false

    override fun internalStart() {
        // Stops the accessory from going back to its idle screen while the workflow prompts.
        transaction.accessory.displayModule.cancelDisplayIdleScreenAfterTimeout()

        // The !! throws if the transaction has no payment details, and the cast throws if they are
        // not DefaultPaymentDetails.
        transaction.paymentDetails!!.also {
            (it as DefaultPaymentDetails).workflowType = TransactionWorkflowType.EBT
            paymentAccessoryRequirements = transaction.accessory.paymentAccessoryRequirements
            manualInputWrapper = PaymentDetailsManualInputWrapper(it)
            transaction.workflowConfiguration.also {
                (it as? EbtWorkflowConfiguration).also {
                    voucherWorkflow = it?.isVoucher ?: false
                    balanceInquiry = it?.isBalanceInquiry ?: false
                }
            }
            if (voucherWorkflow) {
                // Values on the voucher path are typed in, not read from the card, so no
                // cardholder verification is recorded.
                it.customerVerificationDetailed = PaymentDetailsCustomerVerificationDetailed.NONE

                // On the voucher path profiling starts here. On the swipe path it starts in
                // startMagstripeDetection instead.
                ProcessingOnDeviceMeasurement.reportBegin(profiler, "PaymentEbtWorkflow")
                // The card data request is made right after this one, without waiting for the UI
                // configuration listener to answer.
                askForUiConfiguration()
                askForCardData()
            } else {
                // A balance inquiry overrides the type shown on screen. For example, a transaction
                // of type CHARGE flagged as a balance inquiry is displayed as BALANCE_INQUIRY.
                // promptForCardSwipe and awaitCompletion repeat this choice.
                val type: TransactionType = if (balanceInquiry) TransactionType.BALANCE_INQUIRY
                else transaction.type
                paymentTextDisplayerHelper.showPrompt(
                    transaction.accessory as PaymentAccessory,
                    LocalizationPrompt.PROCESSING_TRANSACTION,
                    null,
                    type
                )

                transaction.accessory.displayModule.cancelDisplayIdleScreenAfterTimeout()
                // true selects the SWIPE_CARD prompt rather than the card-not-supported message.
                promptForCardSwipe(true)
            }
        }

    }

    /**
     * Only the first call does anything. In the two states where the EBT component is collecting
     * input, the abort goes through that component; every other state is handled by the base
     * class, which receives the listener.
     */
    override fun abort(listener: ResultListener) {
        if (aborting) {
            return
        }
        aborting = true
        when (transaction.state) {
            TransactionState.AWAITING_CARD_DATA_INPUT,
            TransactionState.AWAITING_VERIFICATION_RESULTS_CONFIRMATION -> {
                // A busy component is asked to end its current interaction, and the outcome is
                // left to the component. An idle one means nothing is pending, so the transaction
                // is aborted at once as a shopper abort.
                if (ebtComponent.isBusy) {
                    ebtComponent.abort()
                } else {
                    abortWithReason(AbortReason.USER_ABORTED)
                }
            }

            else -> super.abort(listener)
        }
    }

    /**
     * Called once online processing returns. APPROVED and DECLINED both wait for the completion
     * screen, and returnOutcome later tells them apart by status. PENDING skips that screen and
     * finalizes straight away.
     */
    override fun step3_2_executeOnAccessory(onlineDialogSuccessful: Boolean) {
        when (transaction.status) {
            TransactionStatus.APPROVED,
            TransactionStatus.DECLINED,
            -> awaitCompletion()

            TransactionStatus.PENDING -> {
                ProcessingOnDeviceMeasurement.reportEnd(profiler, "approved")
                step6_finalize()
            }

            TransactionStatus.ERROR -> errorTransaction(transaction.getError())
            else -> {
                // Any other status, for example ABORTED, is turned into an error whose description
                // carries the status details code.
                val details = TransactionStatusDetailsCodes.ERROR_SERVER_INVALID_RESPONSE
                val errorType = ErrorType.TRANSACTION_DECLINED
                val errorDescription = String.format(
                    "Transaction returned with invalid " +
                            "state %s, now erroring transaction",
                    transaction.statusDetails.code
                )
                errorTransaction(
                    details,
                    DefaultMposError(
                        errorType,
                        errorDescription
                    )
                )
            }
        }
    }

    /**
     * Shows the awaiting-completion screen before approving. returnOutcome calls
     * super.returnApproved directly, so this override is not entered again.
     */
    override fun returnApproved() {
        awaitCompletion()
    }

    /**
     * A returned configuration is passed straight back to the component. Skip and failure are
     * ignored, so the voucher path goes on either way.
     */
    private fun askForUiConfiguration() {
        ebtComponent.askForUiConfiguration(object : AskForUiConfigurationListener {
            override fun success(configuration: SecureFieldUiConfiguration) {
                ebtComponent.setUiConfiguration(configuration)
            }

            override fun skip() {}

            override fun failure(error: MposError) {}
        })
    }

    /**
     * Called with false after a blocked scheme to show CARD_NOT_SUPPORTED_MAGSTRIPE. Either
     * prompt's success callback starts magstripe detection again, so a rejected card leads to a
     * fresh swipe attempt.
     */
    private fun promptForCardSwipe(swipe: Boolean) {
        val prompt = if (swipe) LocalizationPrompt.SWIPE_CARD
        else LocalizationPrompt.CARD_NOT_SUPPORTED_MAGSTRIPE

        val paymentAccessory = transaction.accessory as PaymentAccessory
        // Null unless both currency and amount are set. For example, an amount of 10 with a
        // currency is formatted together with that currency for the current locale.
        val formattedAmount: String? = transaction.currency?.let { currency ->
            transaction.amount?.let { amount ->
                CurrencyWrapper(currency, locale).formatAmountAndCurrency(amount)
            }
        }

        val type: TransactionType = if (balanceInquiry) TransactionType.BALANCE_INQUIRY
        else transaction.type

        // The state is moved to AWAITING_CARD before the prompt is shown, so observers see it
        // while the prompt is up.
        transaction.propagateStateChange(TransactionState.AWAITING_CARD)

        paymentTextDisplayerHelper.showPromptWithListener(
            paymentAccessory,
            GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(
                { _, _ -> startMagstripeDetection() },
                { _, mposError ->
                    transaction.error = mposError
                    errorTransaction()
                }
            ),
            prompt,
            type,
            transaction.workflow,
            transaction.amount,
            transaction.currency,
            formattedAmount
        )
    }

    /**
     * Detection listens on the magstripe interface only, with an empty set of extra traits.
     */
    private fun startMagstripeDetection() {
        ProcessingOnDeviceMeasurement.reportBegin(profiler, "PaymentEbtWorkflow")
        val additionalTraits =
            EnumSet.noneOf<AbstractCardProcessingModule.CardProcessingTrait?>(
                AbstractCardProcessingModule.CardProcessingTrait::class.java
            )
        val activeInterfaces = EnumSet.of(AbstractCardProcessingModule.ActiveInterface.MAGSTRIPE)
        transaction.accessory.cardProcessingModule.detectCardOnInterface(
            activeInterfaces,
            additionalTraits, object : CardProcessingDetectCardListener {
                override fun success(
                    paymentAccessory: PaymentAccessory,
                    cardType: AbstractCardProcessingModule.CardType,
                    magstripeInformation: MagstripeInformation
                ) {
                    // The detected card type is not used; only the magstripe data moves on.
                    handleMagstripeInformation(magstripeInformation)
                }

                override fun failure(
                    paymentAccessory: PaymentAccessory,
                    error: MposError
                ) {
                    ProcessingOnDeviceMeasurement.reportEndWithError(
                        profiler,
                        "failed",
                        transaction as BaseTransaction
                    )
                    transaction.setError(error)
                    errorTransaction()
                }

                override fun cancel(
                    paymentAccessory: PaymentAccessory,
                    cancelReason: AbstractCardProcessingModule.CancelReason
                ) {
                    ProcessingOnDeviceMeasurement.reportEnd(profiler, "cancel")
                    // USER_OPTED_OUT and USER_CANCELED both map to a shopper abort. CARD_REMOVED
                    // and NFC_TIMED_OUT get their own codes, and any other reason aborts with no
                    // specific code.
                    when (cancelReason) {
                        AbstractCardProcessingModule.CancelReason.USER_OPTED_OUT ->
                            abortTransaction(
                                TransactionStatusDetailsCodes.ABORTED_SHOPPER_ABORTED
                            )

                        AbstractCardProcessingModule.CancelReason.CARD_REMOVED ->
                            abortTransaction(
                                TransactionStatusDetailsCodes.ABORTED_SHOPPER_REMOVED_CARD
                            )

                        AbstractCardProcessingModule.CancelReason.USER_CANCELED ->
                            abortTransaction(
                                TransactionStatusDetailsCodes.ABORTED_SHOPPER_ABORTED
                            )

                        AbstractCardProcessingModule.CancelReason.NFC_TIMED_OUT ->
                            abortTransaction(
                                TransactionStatusDetailsCodes.ABORTED_PRESENT_CARD_TIMED_OUT
                            )

                        else -> abortTransaction()
                    }
                }
            })
    }

    /**
     * Marks the payment as a magnetic stripe read that needs an online PIN, derives the scheme
     * from the masked account number and stores both the scheme and its name before checking the
     * configuration.
     */
    private fun handleMagstripeInformation(magstripeInformation: MagstripeInformation) {
        (transaction.paymentDetails!! as DefaultPaymentDetails).also { details ->
            details.source = PaymentDetailsSource.MAGNETIC_STRIPE
            details.customerVerificationDetailed = PaymentDetailsCustomerVerificationDetailed.PIN_ONLINE

            PaymentDetailsMagstripeWrapper(details).also {
                it.magstripeInformation = magstripeInformation
                val paymentDetailsScheme =
                    CardHelper.schemeForAccountNumber(magstripeInformation.maskedAccountNumber, true)
                details.scheme = paymentDetailsScheme
                it.schemeName =
                    PaymentDetailsSchemesContainer.schemeNameForScheme(paymentDetailsScheme)

                // If the configuration blocks this transaction type for the scheme, the shopper is
                // prompted again with the not-supported message. The return keeps the PIN fragment
                // from starting.
                if (configuration.processingOptionsContainer
                        .isTransactionTypeBlockedForScheme(
                            paymentDetailsScheme,
                            transaction.type
                        )
                ) {
                    ProcessingOnDeviceMeasurement.reportEnd(
                        profiler,
                        "card not supported"
                    )
                    promptForCardSwipe(false)
                    return
                }

                // Ends the detection measurement that startMagstripeDetection began.
                ProcessingOnDeviceMeasurement.reportEnd(profiler, "approved")
                startWorkflowFragment()
            }
        }
    }

    /**
     * Needs the accessory's PIN state to be ready. If it is not, the workflow returns a
     * CARD_NOT_SUPPORTED fallback and no fragment is created.
     */
    private fun startWorkflowFragment() {
        val accessory = (transaction.accessory as PaymentAccessory)
        if (PaymentHelper.isPinStateReady(accessory)) {
            // Whether PIN bypass is allowed for a swiped card depends on the scheme stored by
            // handleMagstripeInformation.
            val allowPinBypass = PaymentDetailsSchemesContainer(transaction.paymentDetails.scheme)
                .isMagstripeAllowPinBypass
            // The fragment is kept in the base class field and started through process(). Its
            // listener maps a start to online execution, a completion to an abort and a failure to
            // a terminal error.
            workflowFragment = (fragmentFactory.createWorkflow(
                transaction,
                this,
                allowPinBypass,
                object : FragmentListener {
                    override fun onStarted() {
                        ProcessingOnDeviceMeasurement.reportEnd(profiler, "approved")
                        step3_1_execute()
                    }

                    override fun onCompleted() {
                        ProcessingOnDeviceMeasurement.reportEnd(profiler, "cancel")
                        abortTransaction()
                    }

                    override fun onFailed(e: MposError) {
                        ProcessingOnDeviceMeasurement.reportEndWithError(
                            profiler,
                            "failed",
                            transaction as BaseTransaction
                        )
                        errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, e)
                    }
                }
            ) as TransactionFlowStep).also {
                it.process()
            }
        } else {
            ProcessingOnDeviceMeasurement.reportEnd(profiler, "card not supported")
            returnFallback(FallbackReason.CARD_NOT_SUPPORTED)
        }
    }


    /**
     * Setting AWAITING_CARD_DATA_INPUT first is what lets abort send a cancel to the EBT component
     * while this request is active.
     */
    private fun askForCardData() {
        transaction.propagateStateChange(TransactionState.AWAITING_CARD_DATA_INPUT)
        // Asks for card number, expiry date, voucher number and authorization code, and shows the
        // idle screen.
        val parameters = AskForCardDataParameters.Builder(
            CardDataPrompt.CARD_NUMBER,
            CardDataPrompt.EXPIRY_DATE,
            CardDataPrompt.EBT_VOUCHER_NUMBER,
            CardDataPrompt.EBT_AUTHORIZATION_CODE
        ).showIdleScreen().build()

        paymentTextDisplayerHelper.showPrompt(
            transaction.accessory as PaymentAccessory,
            LocalizationPrompt.ASKING_FOR_CARD_DATA_INPUT,
            null,
            transaction.type
        )
        ebtComponent.askForCardData(parameters, object : AskForCardDataListener {
            override fun success(result: CardData) {
                handleCardData(result as DefaultCardData)
            }

            override fun aborted(reason: AbortReason) {
                abortWithReason(reason)
            }

            override fun failure(error: MposError) {
                ProcessingOnDeviceMeasurement.reportEndWithError(
                    profiler,
                    "failed",
                    transaction as BaseTransaction
                )
                // An invalid parameter is reported as an invalid card. Any other failure is
                // reported as a terminal error.
                if (error.errorType === ErrorType.PARAMETER_INVALID) {
                    errorTransaction(
                        TransactionStatusDetailsCodes.ERROR_CARD_INVALID_CARD,
                        error
                    )
                } else {
                    errorTransaction(
                        TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR,
                        error
                    )
                }
            }
        })
    }

    /**
     * First step of the manual chain that follows card data. Each step stores its value in
     * manualInputWrapper and calls the next: voucher number, then authorization code, then review.
     */
    private fun askForVoucherNumber() {
        val prompt: InteractionPrompt = InteractionPrompt.ENTER_EBT_VOUCHER_NUMBER
        val parameters = AskForNumberInteractionParameters.Builder(prompt)
            .showIdleScreen(false)
            .skippable(false)
            .build()

        ebtComponent.askForNumber(parameters, object : AskForNumberListener {
            override fun success(value: String) {
                manualInputWrapper.ebtVoucherNumber = value
                askForAuthorizationCode()
            }

            override fun aborted(abortReason: AbortReason) {
                abortWithReason(abortReason)
            }

            override fun failure(error: MposError) {
                ProcessingOnDeviceMeasurement.reportEndWithError(profiler, "failed", transaction as BaseTransaction)
                errorTransaction(
                    TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR,
                    error
                )
            }

            // The prompt is built as not skippable, and a skip is still treated as a shopper
            // abort.
            override fun skip() {
                abortWithReason(AbortReason.USER_ABORTED)
            }
        })
    }

    /**
     * Stores the authorization code and moves on to review. Abort, failure and skip are handled
     * the same way as for the voucher number.
     */
    private fun askForAuthorizationCode() {
        val prompt: InteractionPrompt = InteractionPrompt.ENTER_EBT_AUTHORIZATION_CODE
        val parameters = AskForNumberInteractionParameters.Builder(prompt)
            .showIdleScreen(false)
            .skippable(false)
            .build()

        ebtComponent.askForNumber(parameters, object : AskForNumberListener {
            override fun success(value: String) {
                manualInputWrapper.ebtAuthorizationCode = value
                askForReview()
            }

            override fun aborted(abortReason: AbortReason) {
                abortWithReason(abortReason)
            }

            override fun failure(error: MposError) {
                ProcessingOnDeviceMeasurement.reportEndWithError(
                    profiler,
                    "failed",
                    transaction as BaseTransaction
                )
                errorTransaction(
                    TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR,
                    error
                )
            }

            override fun skip() {
                abortWithReason(AbortReason.USER_ABORTED)
            }
        })
    }

    /**
     * Shows the collected card data, voucher number and authorization code for the shopper to
     * confirm.
     */
    private fun askForReview() {
        ebtComponent.askForReview(
            manualInputWrapper.cardData,
            manualInputWrapper.ebtVoucherNumber, manualInputWrapper.ebtAuthorizationCode,
            object : AskForConfirmationListener {
                override fun failure(error: MposError) {
                    ProcessingOnDeviceMeasurement.reportEndWithError(
                        profiler,
                        "failed",
                        transaction as BaseTransaction
                    )
                    errorTransaction(
                        TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR,
                        error
                    )
                }

                override fun success(confirmationKey: ConfirmationKey?) {
                    // Only OK moves on to execution. Any other key, including null, aborts as a
                    // shopper abort.
                    if (confirmationKey == ConfirmationKey.OK) {
                        completeApproved()
                    } else {
                        abortWithReason(AbortReason.USER_ABORTED)
                    }
                }

                override fun aborted() {
                    abortWithReason(AbortReason.USER_ABORTED)
                }
            })
    }

    /**
     * The scheme comes from the masked PAN. A blocked scheme returns a fallback before the payment
     * details or the wrapper are changed.
     */
    private fun handleCardData(cardData: DefaultCardData) {
        val scheme = CardHelper.schemeForAccountNumber(cardData.maskedPan, true)

        if (configuration.processingOptionsContainer
                .isTransactionTypeBlockedForScheme(scheme, transaction.type)
        ) {
            returnFallback(FallbackReason.CARD_NOT_SUPPORTED)
            return
        }

        (transaction.paymentDetails!! as DefaultPaymentDetails).scheme = scheme
        manualInputWrapper.cardData = cardData

        // Only the voucher path goes on to ask for the voucher number.
        if (voucherWorkflow) {
            askForVoucherNumber()
        }
    }

    /**
     * Ends the voucher-path measurement and starts online execution, which later returns through
     * step3_2_executeOnAccessory.
     */
    private fun completeApproved() {
        ProcessingOnDeviceMeasurement.reportEnd(profiler, "approved")
        step3_1_execute()
    }

    private fun awaitCompletion() {
        // The state is set before the display, and the outcome is reported only from the display's
        // callback, after the screen has finished.
        transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION)
        val type: TransactionType = if (balanceInquiry) TransactionType.BALANCE_INQUIRY
        else transaction.type

        paymentTextDisplayer.displayAwaitingCompletion(
            transaction.accessory as PaymentAccessory,
            transaction,
            type
        ) {
            returnOutcome()
        }
    }

    private fun returnOutcome() {
        // Any status other than APPROVED, such as DECLINED, is reported as a failure carrying the
        // transaction's stored error.
        if (transaction.status == TransactionStatus.APPROVED) {
            super.returnApproved()
        } else {
            super.returnFailure(transaction.error)
        }
    }

    /**
     * TIMED_OUT becomes a present-card timeout and USER_ABORTED becomes a shopper abort. The
     * profiling measurement is ended before either abort.
     */
    private fun abortWithReason(reason: AbortReason) {
        ProcessingOnDeviceMeasurement.reportEnd(profiler, "cancel")
        when (reason) {
            AbortReason.TIMED_OUT -> abortTransaction(
                TransactionStatusDetailsCodes.ABORTED_PRESENT_CARD_TIMED_OUT
            )

            AbortReason.USER_ABORTED -> abortTransaction(
                TransactionStatusDetailsCodes.ABORTED_SHOPPER_ABORTED
            )
        }
    }

    companion object

}
