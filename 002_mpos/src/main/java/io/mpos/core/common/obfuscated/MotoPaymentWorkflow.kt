/*
 * Runs a card-not-present (MOTO) payment on the accessory's MOTO component. It asks for an order
 * type, then card number, expiry and CVV, then, if the strategy allows it, a postcode and street,
 * then an optional on-screen review, before handing over to the base workflow's processing through
 * step3_1_execute. Each step starts from the listener callback of the step before, so the order is
 * fixed, and internalStart must run first because it sets the lateinit fields. Input builds up in
 * manualInputWrapper, and the aborting flag set by abort() changes how later component abort
 * callbacks are handled. The processing result comes back through step3_2_executeOnAccessory,
 * which asks the merchant to confirm verification results, shows them, or waits for completion
 * before reporting approved or failed.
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
import io.mpos.shared.transactions.BaseTransaction
import io.mpos.shared.transactions.DefaultAvsDetails
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.shared.transactions.DefaultTransactionVerificationResults
import io.mpos.transactions.TransactionState
import io.mpos.transactions.TransactionStatus
import io.mpos.transactions.TransactionStatusDetailsCodes
import io.mpos.transactions.TransactionWorkflowType
import io.mpos.transactions.parameters.MotoWorkflowConfiguration

import java.util.EnumSet
import java.util.Locale

import javax.inject.Inject

class MotoPaymentWorkflow @Inject constructor(
    processor: TransactionProcessor,
    configuration: Configuration,
    locale: Locale,
    transaction: DefaultTransaction,
    workflowFactory: PaymentWorkflowFactory,
    profiler: Profiler,
    paymentTextDisplayer: PaymentTextDisplayer,
    completionNotifier: CompletionNotifier
) : AbstractPaymentWorkflow(processor, configuration, locale, transaction, workflowFactory, profiler, paymentTextDisplayer, completionNotifier) {

    /**
     * Resolved at construction, so an accessory without a MOTO component makes the constructor
     * throw instead of failing partway through a payment.
     */
    private val motoComponent = transaction.accessory.getAccessoryComponent(AccessoryComponentType.MOTO) as? MotoComponent
            ?: throw MposRuntimeException(DefaultMposError(ErrorType.ACCESSORY_COMPONENT_NOT_FOUND, "The accessory does not support MOTO transactions"))
    /**
     * Only PAX and MIURA_MPI accessories take their requirements from the workflow configuration.
     * For example, a PAX accessory with a MotoWorkflowConfiguration of cvv=true, address=false,
     * review=true gets RequirementOverrideMotoStrategy(true, false, true), and any other family
     * uses DefaultMotoStrategy.
     */
    private val motoStrategy: MotoStrategy = if (transaction.accessory.family == AccessoryFamily.PAX || transaction.accessory.family == AccessoryFamily.MIURA_MPI) {
        val workflowConfiguration = transaction.workflowConfiguration
        if (workflowConfiguration is MotoWorkflowConfiguration) {
            RequirementOverrideMotoStrategy(
                workflowConfiguration.isCvvRequired,
                workflowConfiguration.isAddressRequired,
                workflowConfiguration.isReviewRequired
            )
        } else {
            RequirementOverrideMotoStrategy()
        }
    } else {
        DefaultMotoStrategy
    }

    /**
     * Read from the accessory in internalStart. Only MOTO_ABORT_SKIPS_ENTRY is checked here, to
     * turn an abort key press on the address prompts into a skip.
     */
    private lateinit var accessoryRequirements: EnumSet<PaymentAccessoryRequirement>
    /**
     * Collects order type, card data and AVS details into the transaction's payment details. It is
     * created in internalStart, so no listener may run before that.
     */
    private lateinit var manualInputWrapper: PaymentDetailsManualInputWrapper
    /**
     * Set once by abort() and never cleared here, so repeated abort calls are ignored. Address
     * prompt aborts that arrive after it is set always abort instead of skipping.
     */
    private var aborting = false

    override fun internalStart() {
        val startMessage = "starting workflow: $this"
        transaction.accessory.displayModule.cancelDisplayIdleScreenAfterTimeout()
        // There is no cardholder verification step in this flow, so the detailed verification is
        // fixed to NONE and the workflow type is marked MOTO before any input is taken.
        val details = (transaction.paymentDetails as DefaultPaymentDetails).also {
            it.customerVerificationDetailed = PaymentDetailsCustomerVerificationDetailed.NONE
            it.workflowType = TransactionWorkflowType.MOTO
        }
        accessoryRequirements = transaction.accessory.paymentAccessoryRequirements
        manualInputWrapper = PaymentDetailsManualInputWrapper(details)
        // This measurement is ended in completeApproved, or by the reportEnd or reportEndWithError
        // call in any abort or failure handler.
        ProcessingOnDeviceMeasurement.reportBegin(profiler, LOG_PREFIX)
        requestOrderType()
        // Called directly after requestOrderType, not from its listener, so the UI configuration
        // request is issued independently of the order type step.
        requestUiConfiguration()
    }

    /**
     * Only the three interactive input states are handled here; other states go to the base class.
     * If the component is busy, aborting it makes the pending listener's aborted callback call
     * abortWithReason. Because aborting is already true by then, the address prompts do not treat
     * that callback as a skip. If the component is idle, the transaction is aborted directly as a
     * shopper abort.
     */
    override fun abort(listener: ResultListener) {
        if (aborting) {
            return
        }
        aborting = true
        when (transaction.state) {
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

    /**
     * A null order type is still passed on to requestCardData, but it is not written into the
     * wrapper, so any value the wrapper already holds is kept.
     */
    private fun requestOrderType() {
        transaction.propagateStateChange(TransactionState.AWAITING_ORDER_TYPE_INPUT)
        motoComponent.askForOrderType(object : AskForOrderTypeListener {
            override fun success(orderType: MotoType?) {
                orderType?.let {
                    manualInputWrapper.orderType = it
                }
                requestCardData(orderType)
            }

            override fun aborted(abortReason: AbortReason) {
                abortWithReason(abortReason)
            }

            override fun failure(error: MposError) {
                ProcessingOnDeviceMeasurement.reportEndWithError(profiler, "failed", transaction as BaseTransaction)
                errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, error)
            }
        })
    }

    /**
     * Only a successful reply changes anything; on success the configuration is pushed back into
     * the component for the secure input fields.
     */
    private fun requestUiConfiguration() {
        motoComponent.askForUiConfiguration(object : AskForUiConfigurationListener {
            override fun success(configuration: SecureFieldUiConfiguration) {
                motoComponent.setUiConfiguration(configuration)
            }

            override fun skip() {
            }

            override fun failure(error: MposError) {
            }
        })
    }

    private fun requestCardData(type: MotoType?) {
        transaction.propagateStateChange(TransactionState.AWAITING_CARD_DATA_INPUT)
        // All three card fields are always requested. Whether the CVV and address are actually
        // required is decided by the motoStrategy passed in the parameters.
        val prompts = arrayOf(CardDataPrompt.CARD_NUMBER, CardDataPrompt.EXPIRY_DATE, CardDataPrompt.CVV)
        val parameters = AskForCardDataParameters.Builder(prompts)
            .showIdleScreen()
            .motoType(type)
            .motoStrategy(motoStrategy)
            .build()
        paymentTextDisplayerHelper.showPrompt(transaction.accessory as PaymentAccessory, LocalizationPrompt.ASKING_FOR_CARD_DATA_INPUT, null, transaction.type)
        motoComponent.askForCardDataWithParameters(parameters!!, object : AskForCardDataListener {
            override fun success(result: CardData) {
                handleCardData(result as DefaultCardData)
            }

            override fun aborted(reason: AbortReason) {
                abortWithReason(reason)
            }

            override fun failure(error: MposError) {
                ProcessingOnDeviceMeasurement.reportEndWithError(profiler, "failed", transaction as BaseTransaction)
                // A PARAMETER_INVALID error from the component is reported as an invalid card.
                // Every other error becomes a terminal error.
                if (error.errorType == ErrorType.PARAMETER_INVALID) {
                    errorTransaction(TransactionStatusDetailsCodes.ERROR_CARD_INVALID_CARD, error)
                } else {
                    errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, error)
                }
            }
        })
    }

    /**
     * If the transaction type is blocked for the card's scheme, the flow returns a
     * CARD_NOT_SUPPORTED fallback before the scheme or card data are stored and before any address
     * prompt appears.
     */
    private fun handleCardData(data: DefaultCardData) {
        val scheme = CardHelper.schemeForAccountNumber(data.maskedPan, true)
        val processingOptionsContainer = configuration.processingOptionsContainer
        if (processingOptionsContainer.isTransactionTypeBlockedForScheme(scheme, transaction.type)) {
            returnFallback(FallbackReason.CARD_NOT_SUPPORTED)
            return
        }
        (transaction.paymentDetails as DefaultPaymentDetails).scheme = scheme
        transaction.propagateStateChange(TransactionState.AWAITING_ADDRESS_INPUT)
        paymentTextDisplayerHelper.showPrompt(transaction.accessory as PaymentAccessory, LocalizationPrompt.ASKING_FOR_CARD_DATA_INPUT, null, transaction.type)
        manualInputWrapper.cardData = data
        // The strategy decides AVS entry from the masked PAN. DISABLED skips both address prompts,
        // OPTIONAL makes them skippable (requestPostcode(true)), and any other value makes them
        // required (requestPostcode(false)).
        val avsInputBehaviour = motoStrategy.getAvsInputBehaviour(data.maskedPan)
        if (avsInputBehaviour != MotoInputBehaviour.DISABLED) {
            requestPostcode(avsInputBehaviour == MotoInputBehaviour.OPTIONAL)
        } else {
            continueAfterAddress()
        }
    }

    /**
     * The optional flag is passed on to the street prompt, so postcode and street are both
     * skippable or both required.
     */
    private fun requestPostcode(optional: Boolean) {
        askForNumber(InteractionPrompt.ENTER_ZIPCODE, object : AskForNumberListener {
            override fun success(zipcode: String) {
                storePostcode(zipcode)
                requestStreet(optional)
            }

            override fun aborted(abortReason: AbortReason) {
                // On accessories with MOTO_ABORT_SKIPS_ENTRY, the abort key acts as skip, even
                // when the field is not optional. A null postcode is stored and the flow goes on
                // to the street prompt. An abort requested through abort() still aborts.
                if (!aborting && accessoryRequirements.contains(PaymentAccessoryRequirement.MOTO_ABORT_SKIPS_ENTRY)) {
                    skip()
                } else {
                    abortWithReason(abortReason)
                }
            }

            // Component failures on the address prompts go to returnFailure with the component's
            // error, not to errorTransaction with a status code as on the card data step.
            override fun failure(error: MposError) {
                ProcessingOnDeviceMeasurement.reportEndWithError(profiler, "failed", transaction as BaseTransaction)
                returnFailure(error)
            }

            override fun skip() {
                storePostcode(null)
                requestStreet(optional)
            }
        }, optional)
    }

    /**
     * Only reached from the postcode listener, after storePostcode has run, which storeStreet
     * depends on.
     */
    private fun requestStreet(optional: Boolean) {
        askForNumber(InteractionPrompt.ENTER_STREET, object : AskForNumberListener {
            override fun success(street: String) {
                storeStreet(street)
                continueAfterAddress()
            }

            override fun aborted(abortReason: AbortReason) {
                // Same rule as for the postcode: the abort key acts as skip, a null street is stored and
                // the flow continues.
                if (!aborting && accessoryRequirements.contains(PaymentAccessoryRequirement.MOTO_ABORT_SKIPS_ENTRY)) {
                    skip()
                } else {
                    abortWithReason(abortReason)
                }
            }

            override fun failure(error: MposError) {
                ProcessingOnDeviceMeasurement.reportEndWithError(profiler, "failed", transaction as BaseTransaction)
                returnFailure(error)
            }

            override fun skip() {
                storeStreet(null)
                continueAfterAddress()
            }
        }, optional)
    }

    /**
     * Ends the on-device measurement started in internalStart before the base class takes over
     * processing.
     */
    private fun completeApproved() {
        ProcessingOnDeviceMeasurement.reportEnd(profiler, "approved")
        step3_1_execute()
    }

    /**
     * Maps the processed transaction to the next accessory step. PENDING asks the merchant to
     * confirm the verification results. APPROVED, and any decline other than
     * DECLINED_VERIFICATION_FAILED, wait for completion. A verification-failed decline shows the
     * verification results. ERROR reports the transaction's own error. Any other status is turned
     * into an invalid-server-response error that includes the status details code.
     */
    override fun step3_2_executeOnAccessory(onlineDialogSuccessful: Boolean) {
        when (transaction.status) {
            TransactionStatus.PENDING -> confirmVerificationResults()
            TransactionStatus.APPROVED -> awaitCompletion()
            TransactionStatus.DECLINED -> {
                if (transaction.statusDetails.code == TransactionStatusDetailsCodes.DECLINED_VERIFICATION_FAILED) {
                    showVerificationResults()
                } else {
                    awaitCompletion()
                }
            }
            TransactionStatus.ERROR -> errorTransaction(transaction.error)
            else -> errorTransaction(TransactionStatusDetailsCodes.ERROR_SERVER_INVALID_RESPONSE, DefaultMposError(ErrorType.TRANSACTION_DECLINED,
                    String.format("Transaction returned with invalid state %s, now erroring transaction", transaction.statusDetails.code)))
        }
    }

    /**
     * Redirects the base approval into awaitCompletion. returnResult then calls
     * super.returnApproved directly, so this override is not entered again.
     */
    override fun returnApproved() {
        awaitCompletion()
    }

    /**
     * A full result text is built for the HTML display and a short one for the fallback. Display
     * success and failure both end in returnResult, so a display error does not stop the
     * transaction from being reported. A DECLINED status is reported there as a failure.
     */
    private fun showVerificationResults() {
        val resultPrompts = TransactionVerificationPrompts(transaction.accessory.type,
                                                           transaction.accessory.displayModule.lineWidth,
                                                           transaction.accessory.locale,
                                                           transaction.type,
                                                           transaction.workflow,
                                                           transaction.statusDetails.code)
        val resultString = resultPrompts.formatVerificationResults(transaction.verificationResults)
        val shortResultString = resultPrompts.formatBasicVerificationResults(transaction.verificationResults)
        val htmlData =  DisplayHtmlData.Builder(resultString, DisplayHtmlDataType.GenericType).build()

        paymentTextDisplayerHelper.showPrompt(transaction.accessory as PaymentAccessory, htmlData, shortResultString, object : GenericOperationSuccessFailureListener {
            override fun onOperationSuccess(operator: Any?, data: Any?) {
                operator as Accessory
                data as Array<String>
                finishSuccess()
            }

            override fun onOperationFailure(operator: Any?, error: MposError?) {
                operator as Accessory
                finishFailure()
            }

            private fun finishSuccess() {
                returnResult()
            }

            private fun finishFailure() {
                returnResult()
            }
        })
    }

    /**
     * Only DefaultTransactionVerificationResults can be confirmed here, because the prompt is
     * chosen from their combinedMotoResult.
     */
    private fun confirmVerificationResults() {
        val results = transaction.verificationResults
        if (results !is DefaultTransactionVerificationResults) {
            return
        }
        transaction.propagateStateChange(TransactionState.AWAITING_VERIFICATION_RESULTS_CONFIRMATION)
        paymentTextDisplayerHelper.showPrompt(transaction.accessory as PaymentAccessory, LocalizationPrompt.PROCESSING_TRANSACTION, null, transaction.type)
        val prompt = MotoResultConfirmationPrompt().getPromptFor(results.combinedMotoResult)
        val parameters = AskForConfirmationInteractionParameters.Builder(getPromptLines(transaction.accessory as PaymentAccessory, prompt!!)).build()
        // A new measurement is started for the confirmation, since the first one ended in
        // completeApproved. The OK key finalizes the transaction; any other key aborts it as
        // merchant-rejected.
        ProcessingOnDeviceMeasurement.reportBegin(profiler, LOG_PREFIX)
        motoComponent.askForConfirmation(parameters!!, object : AskForConfirmationListener {
            override fun success(confirmationKey: ConfirmationKey) {
                if (confirmationKey == ConfirmationKey.OK) {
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
                ProcessingOnDeviceMeasurement.reportEndWithError(profiler, "failed", transaction as BaseTransaction)
                errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, error)
            }
        })
    }

    /**
     * The completion prompt's callback is the only path from here to returnResult.
     */
    private fun awaitCompletion() {
        transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION)
        paymentTextDisplayer.showPrompt(transaction.accessory as PaymentAccessory, transaction) { returnResult() }
    }

    /**
     * Calls the base class methods directly; the returnApproved override would call
     * awaitCompletion again.
     */
    private fun returnResult() {
        if (transaction.status == TransactionStatus.APPROVED) {
            super.returnApproved()
        } else {
            super.returnFailure(transaction.error)
        }
    }

    private fun getPromptLines(accessory: PaymentAccessory, prompt: LocalizationPrompt): Array<String> {
        val type = transaction.type
        // No workflow is passed for the sub-prompt when the transaction type is null, so both
        // sub-prompt keys are null together.
        val workflowType = if (type == null) null else transaction.workflow
        return LocalizationServer.getInstance().getCenteredLocalizationArray(LocalizationPromptParameters.Builder(prompt).initFromPaymentAccessory(accessory).subPromptFromTransactionTypeAndWorkflowType(type, workflowType).build())
    }

    /**
     * Replaces avsDetails with a fresh object holding only the postcode, which may be null on
     * skip. storeStreet then writes into that same object.
     */
    private fun storePostcode(postcode: String?) {
        manualInputWrapper.avsDetails = DefaultAvsDetails().apply {
            this.postcode = postcode
        }
    }

    private fun storeStreet(street: String?) {
        manualInputWrapper.avsDetails.street = street
    }

    /**
     * The skippable flag decides whether the component offers a skip for this prompt. Zero digits
     * are accepted as the minimum, so an empty entry can also reach success.
     */
    private fun askForNumber(prompt: InteractionPrompt, listener: AskForNumberListener, skippable: Boolean) {
        val parameters = AskForNumberInteractionParameters.Builder(prompt)
            .showIdleScreen(false)
            .maximumNumberOfDigits(-1)
            .minimumNumberOfDigits(0)
            .skippable(skippable)
            .build()
        motoComponent.askForNumber(parameters!!, listener)
    }

    /**
     * The measurement is ended as "cancel" before mapping the reason. TIMED_OUT becomes
     * ABORTED_PRESENT_CARD_TIMED_OUT and USER_ABORTED becomes ABORTED_SHOPPER_ABORTED.
     */
    private fun abortWithReason(reason: AbortReason) {
        ProcessingOnDeviceMeasurement.reportEnd(profiler, "cancel")
        when (reason) {
            AbortReason.TIMED_OUT -> abortTransaction(TransactionStatusDetailsCodes.ABORTED_PRESENT_CARD_TIMED_OUT)
            AbortReason.USER_ABORTED -> abortTransaction(TransactionStatusDetailsCodes.ABORTED_SHOPPER_ABORTED)
        }
    }

    /**
     * The collected card data and address are shown for review. The OK key continues to
     * completeApproved, while any other key or an abort is treated as a shopper abort.
     */
    private fun askForReview(cardData: CardData, postcode: String?, street: String?) {
        motoComponent.askForReview(cardData, postcode, street, object : AskForConfirmationListener {
            override fun success(confirmationKey: ConfirmationKey) {
                if (confirmationKey == ConfirmationKey.OK) {
                    completeApproved()
                } else {
                    abortWithReason(AbortReason.USER_ABORTED)
                }
            }

            override fun aborted() {
                abortWithReason(AbortReason.USER_ABORTED)
            }

            override fun failure(error: MposError) {
                ProcessingOnDeviceMeasurement.reportEndWithError(profiler, "failed", transaction as BaseTransaction)
                errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, error)
            }

        })
    }

    /**
     * A review is asked for only when the strategy is a RequirementOverrideMotoStrategy with
     * requireScreenReview set; other strategies go straight to completeApproved. When AVS was
     * DISABLED no postcode step ran, and the safe calls cover an unset avsDetails.
     */
    private fun continueAfterAddress() {
        val strategy = motoStrategy
        if (strategy is RequirementOverrideMotoStrategy && strategy.requireScreenReview) {
            val cardData = manualInputWrapper.cardData
            val postcode = manualInputWrapper.avsDetails?.postcode
            val street = manualInputWrapper.avsDetails?.street
            askForReview(cardData, postcode, street)
        } else {
            completeApproved()
        }
    }

    companion object {

        /**
         * Label passed to both ProcessingOnDeviceMeasurement.reportBegin calls.
         */
        private const val LOG_PREFIX = "PaymentMotoWorkflow"
    }
}
