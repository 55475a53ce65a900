/*
 * Runs a mail-order or telephone-order (MOTO) card payment on an accessory's MOTO component as a
 * chain of asynchronous prompts, where each listener callback starts the next step. After
 * internalStart, the chain asks for the order type, then card data, then optionally zip code and
 * street, then an optional on-screen review, and then hands off to the inherited execution step.
 * The server result returns through step3_2_executeOnAccessory, which branches on the transaction
 * status. That branch leads to a verification confirmation, a verification-results display or the
 * completion screen, and each of these ends in returnResult. The transaction, the manual-input
 * wrapper over its payment details and the abortRequested flag are shared by every callback, and
 * every path reports its end to the profiler.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.Accessory
import io.mpos.accessories.AccessoryFamily
import io.mpos.accessories.components.AccessoryComponentType
import io.mpos.accessories.components.interaction.AbortReason
import io.mpos.accessories.components.interaction.AskForCardDataListener
import io.mpos.accessories.components.interaction.AskForConfirmationListener
import io.mpos.accessories.components.interaction.AskForNumberListener
import io.mpos.accessories.components.interaction.CardData
import io.mpos.accessories.components.interaction.CardDataPrompt
import io.mpos.accessories.components.interaction.ConfirmationKey
import io.mpos.accessories.components.interaction.DefaultCardData
import io.mpos.accessories.components.interaction.InteractionPrompt
import io.mpos.accessories.components.interaction.MotoComponent
import io.mpos.accessories.components.interaction.moto.AskForOrderTypeListener
import io.mpos.accessories.components.interaction.moto.AskForUiConfigurationListener
import io.mpos.accessories.components.interaction.moto.DefaultMotoStrategy
import io.mpos.accessories.components.interaction.moto.MotoInputBehaviour
import io.mpos.accessories.components.interaction.moto.MotoStrategy
import io.mpos.accessories.components.interaction.moto.MotoType
import io.mpos.accessories.components.interaction.parameters.AskForCardDataParameters
import io.mpos.accessories.components.interaction.parameters.AskForConfirmationInteractionParameters
import io.mpos.accessories.components.interaction.parameters.AskForNumberInteractionParameters
import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.errors.MposRuntimeException
import io.mpos.logger.logTrace
import io.mpos.shared.accessories.PaymentAccessoryRequirement
import io.mpos.shared.accessories.ProcessingOnDeviceMeasurement
import io.mpos.shared.accessories.SecureFieldUiConfiguration
import io.mpos.shared.accessories.modules.DisplayHtmlData
import io.mpos.shared.accessories.modules.DisplayHtmlDataType
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.helper.Profiler
import io.mpos.shared.localization.LocalizationPrompt
import io.mpos.shared.localization.LocalizationPromptParameters
import io.mpos.shared.localization.LocalizationServer
import io.mpos.shared.paymentdetails.DefaultPaymentDetails
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed
import io.mpos.shared.paymentdetails.PaymentDetailsManualInputWrapper
import io.mpos.shared.processors.TransactionProcessor
import io.mpos.shared.provider.CardHelper
import io.mpos.shared.provider.configuration.Configuration
import io.mpos.shared.transactions.DefaultAvsDetails
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.shared.transactions.DefaultTransactionVerificationResults
import io.mpos.transactions.Transaction
import io.mpos.transactions.TransactionState
import io.mpos.transactions.TransactionStatus
import io.mpos.transactions.TransactionStatusDetailsCodes
import io.mpos.transactions.TransactionWorkflowType
import io.mpos.transactions.parameters.MotoWorkflowConfiguration
import java.util.EnumSet
import java.util.Locale
import javax.inject.Inject

/**
 * Construction fails with MposRuntimeException when the transaction's accessory has no MOTO
 * component, so an instance always holds a usable motoComponent.
 */
class PaymentMotoWorkflow

@Inject
constructor(transactionProcessor: TransactionProcessor,
            configuration: Configuration,
            locale: Locale,
            transaction: DefaultTransaction,
            fragmentFactory: ProcessingWorkflowFactory,
            profiler: Profiler,
            paymentTextDisplayer: PaymentAccessoryDisplayer,
            paymentTextDisplayerHelper: PaymentDisplayModule)
    : AbstractPaymentWorkflow(transactionProcessor,
        configuration,
        locale,
        transaction,
        fragmentFactory,
        profiler,
        paymentTextDisplayer,
        paymentTextDisplayerHelper) {

    // Set once by abort and never cleared. It blocks repeated aborts and stops the zip and street
    // prompts from turning an abort the merchant requested into a skip.
    private var abortRequested: Boolean = false
    // Assigned in internalStart. It is read only in the zip and street abort handlers, which run
    // after start.
    private lateinit var accessoryRequirements: EnumSet<PaymentAccessoryRequirement>
    // Wraps the transaction's DefaultPaymentDetails, so the order type, card data and AVS details
    // written here land on the transaction. It exists only after internalStart, and every prompt
    // callback depends on that.
    private lateinit var paymentDetailsMotoWrapper: PaymentDetailsManualInputWrapper
    private val motoComponent: MotoComponent
    // Decides whether CVV and address input are asked for and whether a review screen follows.
    // reviewOrFinish checks its concrete type.
    private val motoStrategy: MotoStrategy

    init {
        // A missing component and a component of another type both end in the same exception.
        motoComponent = transaction.accessory.getAccessoryComponent(AccessoryComponentType.MOTO) as? MotoComponent
                ?: throw MposRuntimeException(ErrorType.ACCESSORY_COMPONENT_NOT_FOUND, "The accessory does not support MOTO transactions")

        // Only the PAX accessory family gets a ConfigurableMotoStrategy. It takes its CVV, address
        // and review flags from a MotoWorkflowConfiguration when one is set, and uses that class's
        // defaults otherwise. Every other family shares DefaultMotoStrategy.
        motoStrategy = if (transaction.accessory.family == AccessoryFamily.PAX) {
            when (transaction.workflowConfiguration) {
                is MotoWorkflowConfiguration -> {
                    val workflowConfiguration: MotoWorkflowConfiguration = transaction.workflowConfiguration as MotoWorkflowConfiguration
                    ConfigurableMotoStrategy(workflowConfiguration.isCvvRequired,
                            workflowConfiguration.isAddressRequired,
                            workflowConfiguration.isReviewRequired)
                }

                else -> ConfigurableMotoStrategy()
            }
        } else DefaultMotoStrategy
    }

    // Entry point of the prompt chain. The payment details are marked as a MOTO workflow with no
    // customer verification before any prompt is shown.
    override fun internalStart() {
        logTrace("PaymentMotoWorkflow", "starting workflow: $this")
        transaction.accessory.displayModule.cancelDisplayIdleScreenAfterTimeout()
        val customerVerificationMethod = PaymentDetailsCustomerVerificationDetailed.NONE
        (transaction.paymentDetails as DefaultPaymentDetails).customerVerificationDetailed = customerVerificationMethod
        (transaction.paymentDetails as DefaultPaymentDetails).workflowType = TransactionWorkflowType.MOTO
        // The requirements are captured and the wrapper is created before the first prompt,
        // because the listeners started below read both.
        this.accessoryRequirements = transaction.accessory.paymentAccessoryRequirements
        this.paymentDetailsMotoWrapper = PaymentDetailsManualInputWrapper(transaction.paymentDetails as DefaultPaymentDetails)
        ProcessingOnDeviceMeasurement.reportBegin(profiler, "PaymentMotoWorkflow")
        // Both requests are issued back to back. The UI configuration result is applied whenever
        // it arrives and never gates the order-type or card-data steps.
        askForOrderType()
        askForUiConfiguration()
    }

    // A second call returns at once. While card data, address input or confirmation is pending, a
    // busy component is told to abort and its listener's aborted callback ends the transaction. If
    // the component is idle, the transaction is ended as a shopper abort directly. In every other
    // state the base class handles the abort.
    override fun abort(listener: WorkflowCallback) {
        if (abortRequested) {
            return
        }

        // This is set before the component is aborted, so the zip and street aborted handlers see
        // it and abort instead of skipping.
        abortRequested = true
        when (transaction.getState()) {
            TransactionState.AWAITING_CARD_DATA_INPUT, TransactionState.AWAITING_ADDRESS_INPUT, TransactionState.AWAITING_VERIFICATION_RESULTS_CONFIRMATION -> {
                if (motoComponent.isBusy) {
                    motoComponent.abort()
                } else {
                    abortWithReason(AbortReason.USER_ABORTED)
                }
            }

            else -> super.abort(listener)
        }
    }

    // First prompt of the chain. A null order type is not stored, but card data is still requested
    // with that null type.
    private fun askForOrderType() {
        transaction.propagateStateChange(TransactionState.AWAITING_ORDER_TYPE_INPUT)
        motoComponent.askForOrderType(object : AskForOrderTypeListener {
            override fun success(orderType: MotoType?) {
                if (orderType != null) {
                    paymentDetailsMotoWrapper.orderType = orderType
                }
                askForCardData(orderType)
            }

            override fun aborted(abortReason: AbortReason) {
                abortWithReason(abortReason)
            }

            override fun failure(error: MposError) {
                ProcessingOnDeviceMeasurement.reportEndWithError(profiler, "failed", transaction)
                errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, error)
            }
        }
        )
    }

    // Optional step. On success the styling is pushed back into the component, while failure and
    // skip leave the component's defaults in place.
    private fun askForUiConfiguration() {
        motoComponent.askForUiConfiguration(object : AskForUiConfigurationListener {
            override fun success(configuration: SecureFieldUiConfiguration) {
                motoComponent.setUiConfiguration(configuration)
            }

            override fun failure(error: MposError) {
                // ignore
            }

            override fun skip() {
                // ignore
            }
        })
    }

    // Asks for number, expiry and CVV in one interaction. The MOTO strategy passed in the
    // parameters decides which fields the component actually requires.
    private fun askForCardData(type: MotoType?) {
        transaction.propagateStateChange(TransactionState.AWAITING_CARD_DATA_INPUT)
        val parameters = AskForCardDataParameters.Builder(arrayOf(CardDataPrompt.CARD_NUMBER, CardDataPrompt.EXPIRY_DATE, CardDataPrompt.CVV))
                .showIdleScreen()
                .motoType(type)
                .motoStrategy(motoStrategy)
                .build()

        // Shows the card-data prompt on the accessory display while the MOTO component collects
        // the input.
        paymentTextDisplayerHelper.showPromptForType(transaction.accessory as PaymentAccessory, LocalizationPrompt.ASKING_FOR_CARD_DATA_INPUT, null, transaction.type)
        motoComponent.askForCardDataWithParameters(parameters, object : AskForCardDataListener {
            override fun success(result: CardData) {
                onCardDataReceived(result as DefaultCardData)
            }

            override fun aborted(reason: AbortReason) {
                abortWithReason(reason)
            }

            override fun failure(error: MposError) {
                ProcessingOnDeviceMeasurement.reportEndWithError(profiler, "failed", transaction)
                // A PARAMETER_INVALID error from the component is reported as an invalid card. Any
                // other error counts as a terminal error.
                if (error.errorType == ErrorType.PARAMETER_INVALID) {
                    errorTransaction(TransactionStatusDetailsCodes.ERROR_CARD_INVALID_CARD, error)
                } else {
                    errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, error)
                }
            }
        })
    }

    // Works out the scheme from the masked PAN. If the configuration blocks this transaction type
    // for that scheme, it returns a fallback with CARD_NOT_SUPPORTED, and nothing is stored and no
    // state change happens.
    private fun onCardDataReceived(data: DefaultCardData) {
        val scheme = CardHelper.schemeForAccountNumber(data.maskedPan, true)
        // The check runs before the scheme is written to the payment details, so a blocked card
        // leaves the scheme field untouched.
        if (configuration.processingOptionsContainer.isTransactionTypeBlockedForScheme(scheme, transaction.type)) {
            returnFallback(DetectionState.CARD_NOT_SUPPORTED)
            return
        }
        (transaction.paymentDetails as DefaultPaymentDetails).scheme = scheme
        val accessory = transaction.accessory as PaymentAccessory
        transaction.propagateStateChange(TransactionState.AWAITING_ADDRESS_INPUT)
        paymentTextDisplayerHelper.showPromptForType(accessory, LocalizationPrompt.ASKING_FOR_CARD_DATA_INPUT, null, transaction.type)
        this.paymentDetailsMotoWrapper.cardData = data
        // The strategy decides per PAN whether address verification is needed. For example,
        // OPTIONAL gives skippable prompts, DISABLED skips straight to review, and any other value
        // asks for zip and street without allowing a skip.
        val avsInputBehaviour = motoStrategy.getAvsInputBehaviour(data.maskedPan)
        if (avsInputBehaviour !== MotoInputBehaviour.DISABLED) {
            askForZipcode(avsInputBehaviour === MotoInputBehaviour.OPTIONAL)
            return
        }
        reviewOrFinish()
    }

    // Zip code always comes first, because storePostcode creates the AVS details object that
    // storeStreet later writes into.
    private fun askForZipcode(skippable: Boolean) {
        askForNumber((InteractionPrompt.ENTER_ZIPCODE), object : AskForNumberListener {
            override fun success(zipcode: String) {
                storePostcode(zipcode)
                askForStreet(skippable)
            }

            override fun aborted(abortReason: AbortReason) {
                // On accessories that require MOTO_ABORT_SKIPS_ENTRY, a cancel on the keypad
                // counts as skipping the field, but only if no abort was requested through
                // abort(). Otherwise the transaction is aborted.
                if (!abortRequested && accessoryRequirements.contains(PaymentAccessoryRequirement.MOTO_ABORT_SKIPS_ENTRY)) {
                    skip()
                    return
                }
                abortWithReason(abortReason)
            }

            override fun failure(error: MposError) {
                ProcessingOnDeviceMeasurement.reportEndWithError(profiler, "failed", transaction)
                returnFailure(error)
            }

            // A skip still creates AVS details, with a null postcode, so the street step always
            // has an object to write into.
            override fun skip() {
                storePostcode(null)
                askForStreet(skippable)
            }
        }, skippable)
    }

    // Follows the zip step with the same skippable flag and the same abort-as-skip rule. Success
    // and skip both go on to review or finish.
    private fun askForStreet(skippable: Boolean) {
        askForNumber((InteractionPrompt.ENTER_STREET), object : AskForNumberListener {
            override fun success(street: String) {
                storeStreet(street)
                reviewOrFinish()
            }

            override fun aborted(abortReason: AbortReason) {
                if (!abortRequested && accessoryRequirements.contains(PaymentAccessoryRequirement.MOTO_ABORT_SKIPS_ENTRY)) {
                    skip()
                    return
                }
                abortWithReason(abortReason)
            }

            override fun failure(error: MposError) {
                ProcessingOnDeviceMeasurement.reportEndWithError(profiler, "failed", transaction)
                returnFailure(error)
            }

            // Skipping stores a null street on the AVS details created by the zip step.
            override fun skip() {
                storeStreet(null)
                reviewOrFinish()
            }
        }, skippable)
    }

    // Closes the input profiling span and hands off to the inherited execution step. Its result
    // comes back through step3_2_executeOnAccessory.
    private fun finishApproved() {
        ProcessingOnDeviceMeasurement.reportEnd(profiler, "approved")
        step3_1_execute()

    }

    // Sends the result to a screen by status. PENDING asks the merchant to confirm the
    // verification results, APPROVED shows completion, and DECLINED shows verification results
    // only for the verification-failed code and completion otherwise. ERROR passes the stored
    // error on, and any other status is turned into an invalid-server-response error.
    override fun step3_2_executeOnAccessory(onlineDialogSuccessful: Boolean) {
        when (transaction.status) {
            TransactionStatus.PENDING -> askForVerificationConfirmation()
            TransactionStatus.APPROVED -> showCompletion()
            TransactionStatus.DECLINED -> {
                // Compared by identity, so only this exact status-details code leads to the
                // verification-results screen.
                if (transaction.statusDetails.code === TransactionStatusDetailsCodes.DECLINED_VERIFICATION_FAILED) {
                    showVerificationResults()
                } else {
                    showCompletion()
                }
            }

            // The fallback message embeds the status-details code so the unexpected case can be
            // told apart in logs.
            TransactionStatus.ERROR -> errorTransaction(transaction.error)
            else -> errorTransaction(TransactionStatusDetailsCodes.ERROR_SERVER_INVALID_RESPONSE, DefaultMposError(ErrorType.TRANSACTION_DECLINED, String.format("Transaction returned with invalid state %s, now erroring transaction", transaction.statusDetails.code)))
        }
    }

    // Overridden so that an approval from the base class first shows the completion screen.
    // returnResult then calls super.returnApproved directly, which avoids a loop back into this
    // method.
    override fun returnApproved() {
        showCompletion()
    }

    // Formats the verification results both as HTML and as plain lines for the accessory. Whether
    // the display succeeds or fails, the workflow ends through returnResult, so a display error
    // never changes the outcome.
    private fun showVerificationResults() {
        val formatter = VerificationResultsFormatter((transaction.accessory).type, (transaction.accessory).displayModule.lineWidth, (transaction.accessory).locale, transaction.type, transaction.workflow, transaction.statusDetails.code)
        val verificationResults = transaction.verificationResults
        val formattedPinVerificationResults = formatter.formatVerificationResults(verificationResults)
        val formattedPinVerificationResultsPlain = formatter.formatVerificationResultsPlain(verificationResults)
        val htmlData = DisplayHtmlData.Builder(formattedPinVerificationResults, DisplayHtmlDataType.GenericType).build()
        // The listener's data array is ignored. Only the completion of the display matters here.
        paymentTextDisplayerHelper.showHtmlDisplay(transaction.accessory as PaymentAccessory, htmlData, formattedPinVerificationResultsPlain, object : GenericOperationSuccessFailureListener<Accessory, Array<String>> {
            override fun onOperationFailure(operator: Accessory, error: MposError) {
                returnAfterFailure()
            }

            override fun onOperationSuccess(operator: Accessory, data: Array<String>) {
                returnAfterSuccess()
            }

            private fun returnAfterSuccess() {
                returnResult()
            }

            private fun returnAfterFailure() {
                returnResult()
            }
        })
    }

    // Runs only for a PENDING result whose verification results are
    // DefaultTransactionVerificationResults. When they are not, the method returns without
    // changing state or prompting.
    private fun askForVerificationConfirmation() {
        val verificationResults = transaction.verificationResults as? DefaultTransactionVerificationResults

        // When there are no usable verification results, nothing more is done here.
        if (verificationResults == null) {
            return
        }

        transaction.propagateStateChange(TransactionState.AWAITING_VERIFICATION_RESULTS_CONFIRMATION)
        paymentTextDisplayerHelper.showPromptForType(transaction.accessory as PaymentAccessory, LocalizationPrompt.PROCESSING_TRANSACTION, null, transaction.type)
        val confirmationPromptMapper = MotoConfirmationPromptMapper()
        // The combined MOTO verification result picks the localized prompt the merchant must
        // accept or reject.
        val prompt = confirmationPromptMapper.toPrompt(verificationResults.combinedMotoResult)
        val promptMessage = getLocalizedPrompt(transaction.accessory as PaymentAccessory, prompt)
        val parameters = AskForConfirmationInteractionParameters.Builder(promptMessage).build()
        ProcessingOnDeviceMeasurement.reportBegin(profiler, "PaymentMotoWorkflow")

        // A new profiling span covers the confirmation. Every callback closes it before
        // finalizing, aborting or erroring the transaction.
        motoComponent.askForConfirmation(parameters, object : AskForConfirmationListener {
            override fun success(confirmationKey: ConfirmationKey) {
                // Only OK finalizes the transaction. Any other key declines it as rejected by the
                // merchant, and is not reported as a shopper abort.
                if (confirmationKey === ConfirmationKey.OK) {
                    ProcessingOnDeviceMeasurement.reportEnd(profiler, "approved")
                    step6_finalize()
                } else {
                    ProcessingOnDeviceMeasurement.reportEnd(profiler, "cancel")
                    abortTransaction(TransactionStatusDetailsCodes.DECLINED_MERCHANT_REJECTED)
                }
            }

            override fun aborted() {
                abortWithReason(AbortReason.USER_ABORTED)
            }

            override fun failure(error: MposError) {
                ProcessingOnDeviceMeasurement.reportEndWithError(profiler, "failed", transaction)
                errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, error)
            }
        })
    }

    // Moves the transaction to AWAITING_COMPLETION and returns the result once the accessory has
    // finished showing the completed transaction.
    private fun showCompletion() {
        transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION)
        paymentTextDisplayer.showCompletedTransaction(transaction.accessory as PaymentAccessory, transaction as Transaction, Runnable {
            returnResult()
        })
    }

    // The one exit shared by completion and verification display. APPROVED ends through the base
    // approval, and every other status returns the transaction's error as a failure.
    private fun returnResult() {
        if (transaction.status === TransactionStatus.APPROVED) {
            super.returnApproved()
            return
        }
        super.returnFailure(transaction.error)
    }

    // Builds centered localized lines for the accessory.
    private fun getLocalizedPrompt(accessory: PaymentAccessory, prompt: LocalizationPrompt): Array<String> {
        val transactionType = transaction.type
        // The workflow is passed only when a transaction type exists, so a null type yields a
        // prompt with no type-specific sub-prompt.
        val transactionWorkflow = if (transactionType != null) transaction.workflow else null
        return LocalizationServer.getInstance().getCenteredLocalizationArray(LocalizationPromptParameters.Builder(prompt)
                .initFromPaymentAccessory(accessory)
                .subPromptFromTransactionTypeAndWorkflowType(transactionType, transactionWorkflow)
                .build())
    }

    // Always replaces the AVS details with a fresh object, so a postcode from an earlier entry
    // never carries over.
    private fun storePostcode(postcode: String?) {
        val avsDetails = DefaultAvsDetails()
        avsDetails.postcode = postcode
        paymentDetailsMotoWrapper.avsDetails = avsDetails
    }

    // Writes into the AVS details created by storePostcode, so it must run after storePostcode.
    private fun storeStreet(street: String?) {
        paymentDetailsMotoWrapper.avsDetails.street = street
    }

    // Shared builder for the zip and street prompts. The idle screen is turned off, the minimum is
    // zero digits, and the skippable flag decides whether the shopper can skip.
    private fun askForNumber(prompt: InteractionPrompt, listener: AskForNumberListener, skippable: Boolean) {
        val parameters = AskForNumberInteractionParameters.Builder(prompt)
                .showIdleScreen(false)
                .maximumNumberOfDigits((-1).toByte())
                .minimumNumberOfDigits(0.toByte())
                .skippable(skippable)
                .build()
        motoComponent.askForNumber(parameters, listener)
    }

    // Ends the input profiling span as cancelled, then maps the reason to a status code. A timeout
    // becomes a present-card timeout and a user abort becomes a shopper abort.
    private fun abortWithReason(reason: AbortReason) {
        ProcessingOnDeviceMeasurement.reportEnd(profiler, "cancel")
        // Only these two reasons end the transaction here.
        when (reason) {
            AbortReason.TIMED_OUT -> abortTransaction(TransactionStatusDetailsCodes.ABORTED_PRESENT_CARD_TIMED_OUT)
            AbortReason.USER_ABORTED -> abortTransaction(TransactionStatusDetailsCodes.ABORTED_SHOPPER_ABORTED)
            else -> {
            }
        }
    }

    // Shows the collected card data and address for a final check. Postcode and street may be null
    // when AVS was skipped or disabled.
    private fun askForReview(cardData: CardData, postcode: String?, street: String?) {
        motoComponent.askForReview(cardData, postcode, street, object : AskForConfirmationListener {
            override fun failure(error: MposError) {
                ProcessingOnDeviceMeasurement.reportEndWithError(profiler, "failed", transaction)
                errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, error)
            }

            override fun success(confirmationKey: ConfirmationKey?) {
                // A null key or any key other than OK counts as a shopper abort, exactly like the
                // aborted callback.
                if (confirmationKey === ConfirmationKey.OK) {
                    finishApproved()
                } else {
                    abortWithReason(AbortReason.USER_ABORTED)
                }
            }

            override fun aborted() {
                abortWithReason(AbortReason.USER_ABORTED)
            }
        })
    }

    // The review screen appears only with a ConfigurableMotoStrategy whose requireScreenReview is
    // true. DefaultMotoStrategy always goes straight to finishApproved.
    private fun reviewOrFinish() {
        // motoStrategy is a private val, so the type check smart-casts it and lets
        // requireScreenReview be read without a cast.
        if (motoStrategy is ConfigurableMotoStrategy) {
            if (motoStrategy.requireScreenReview) {
                val cardData = paymentDetailsMotoWrapper.cardData
                val postcode = paymentDetailsMotoWrapper.avsDetails?.postcode
                val street = paymentDetailsMotoWrapper.avsDetails?.street
                askForReview(cardData, postcode, street)
                return
            }
        }
        finishApproved()
    }
}
