/*
 * Collects a tip from the cardholder by sending each kind of tipping parameter to its own flow,
 * which prompts through the TippingFlow communicator, validates entered amounts and may ask the
 * cardholder to confirm the total. Once a flow returns Accept or Cancel, askForTip shows a
 * processing screen for the base amount plus any tip and waits for the display module's callback
 * before it returns. The flows loop until they get an acceptable answer or a cancel, and any
 * CommonResult.Error returns at once, skipping later steps. If the coroutine is cancelled, the
 * abort controller is called and the result becomes TipResult.Cancel.
 */
package io.mpos.accessories.vipa.obfuscated

import io.mpos.accessories.Accessory
import io.mpos.accessories.components.AccessoryComponentType
import io.mpos.accessories.components.input.TippingAccessoryComponent
import io.mpos.accessories.components.interaction.tipping.TipResult
import io.mpos.accessories.vipa.obfuscated.TippingFlow.TipChoice
import io.mpos.accessories.vipa.util.AbortController
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.shared.CommonResult
import io.mpos.shared.accessories.modules.AbstractDisplayModule
import io.mpos.shared.accessories.modules.DisplayHtmlData
import io.mpos.shared.accessories.modules.DisplayHtmlDataType
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.transactionprovider.processparameters.steps.tipping.TippingValidationError
import io.mpos.shared.transactionprovider.processparameters.steps.tipping.TippingValidatorImpl
import io.mpos.transactionprovider.processparameters.steps.tipping.PercentageTippingOptions
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters
import io.mpos.transactions.parameters.TransactionParameters

import java.math.BigDecimal
import java.util.concurrent.CancellationException

import kotlin.coroutines.resume

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * The class holds no mutable state of its own; all terminal interaction goes through the three
 * injected collaborators.
 */
class VipaTippingAccessoryComponent(private val tippingCommunicator: TippingFlow, private val displayModule: AbstractDisplayModule, private val vipaAborter: AbortController) : TippingAccessoryComponent {


    companion object {}

    override fun getType(): AccessoryComponentType {
        return AccessoryComponentType.TIPPING
    }

    /**
     * Runs the chosen flow, then the processing screen, and returns the flow's TipResult only if
     * both steps succeed.
     */
    override suspend fun askForTip(parameters: TippingParameters, transactionParameters: TransactionParameters): CommonResult<TipResult, MposError> {
        try {
            val result = when (parameters) {
                is TippingParameters.BasicTippingParameters -> handleBasicTipping(parameters, transactionParameters)
                is TippingParameters.Fixed -> handleFixedTip(parameters, transactionParameters)
                is TippingParameters.Percentage -> {
                    // Percentage parameters are rejected at once, so nothing is shown on the
                    // terminal; only PercentageChoice gets a percentage flow here.
                    CommonResult.Error(
                        DefaultMposError(ErrorType.ACCESSORY_ERROR,
                            "The accessory does not support percentage tipping!")
                    )
                }
                is TippingParameters.PercentageChoice -> {
                    handlePercentageChoice(parameters, transactionParameters)
                }
            }

            // An error from a flow returns here, so no processing screen is shown for it.
            val tipInfo = when (result) {
                is CommonResult.Success -> result.value
                is CommonResult.Error -> {
                    return result
                }
            }

            val currency = transactionParameters.currency
            // The processing screen shows the amount that will be charged: with a base of 10.00
            // and an accepted tip of 1.50 it shows 11.50, and after a cancel it shows 10.00.
            val amount = if (tipInfo is TipResult.Accept){
                tipInfo.amount + transactionParameters.amount
            }else{
                transactionParameters.amount
            }

            // Suspends until the display listener reports success or failure; each callback
            // resumes the continuation with a CommonResult.
            val processing = suspendCancellableCoroutine<CommonResult<Unit, MposError>> { continuation ->
                val text = arrayOf("", "")
                val display = DisplayHtmlDataType.StandardType.Processing(currency, amount)
                val displayUpdate = DisplayHtmlData.Builder(text, display).build()


                class Listener : GenericOperationSuccessFailureListener<Accessory, Array<String>> {
                    override fun onOperationSuccess(operationIdentifier: Accessory?, result: Array<String>?) {
                        continuation.resume(CommonResult.Success(Unit))
                    }

                    override fun onOperationFailure(operationIdentifier: Accessory?, error: MposError?) {
                        // A failure callback with a null error is still turned into an error
                        // result, so the caller always gets a non-null MposError.
                        continuation.resume(
                            CommonResult.Error(
                                error ?: DefaultMposError(
                                    ErrorType.INTERNAL_INCONSISTENCY,
                                    "should not be null"
                                )
                            )
                        )
                    }
                }

                displayModule.displayText(displayUpdate, Listener())
            }

            // A failed processing screen turns the whole call into an error, even though a tip was
            // already chosen.
            when (processing) {
                is CommonResult.Success -> processing.value
                is CommonResult.Error -> {
                    return processing
                }
            }

            return CommonResult.Success(tipInfo)
        } catch (exception: CancellationException) {
            withContext(NonCancellable) {
                vipaAborter.abort()
            }
        }
        // Reached only from the cancellation path: the exception is swallowed and the caller sees
        // a cancelled tip instead.
        return CommonResult.Success(TipResult.Cancel)
    }

    /**
     * abort and isBusy report no state of their own, because this component keeps none.
     */
    override fun abort() {
        // Nothing to abort here; a cancelled askForTip aborts through the VIPA aborter.
    }

    override fun isBusy(): Boolean {
        return false
    }

    /**
     * Asks the cardholder to confirm the base, the tip and their sum; a tip of 3.00 on 20.00 shows
     * a total of 23.00. The false flag differs from the fixed-tip flow, which passes true and a
     * percentage.
     */
    private suspend fun askForConfirmation(proposedTip: BigDecimal, transactionParameters: TransactionParameters): CommonResult<Boolean, MposError> {
        return tippingCommunicator.requestTipConfirmation(transactionParameters.currency, transactionParameters.amount, proposedTip + transactionParameters.amount, proposedTip, false)
    }

    /**
     * Wraps input and validation in an outer loop for the optional confirmation screen; a declined
     * confirmation re-enters the input step with the rejected amount filled in.
     */
    private suspend fun handleBasicTipping(basicTipping: TippingParameters.BasicTippingParameters, transactionParameters: TransactionParameters, currentValidationTipValue: BigDecimal? = null): CommonResult<TipResult, MposError> {
        var tippingValidationTipValue = currentValidationTipValue
        while (true) {
            val result = validateTipWithRetry(basicTipping, transactionParameters, tippingValidationTipValue) { tipValue, validationError ->
                tippingCommunicator.requestTipInput(
                    transactionParameters.currency,
                    transactionParameters.amount,
                    basicTipping,
                    validationError,
                    tipValue?.let {
                        // For the Total variant, the pre-filled value is passed as base plus tip,
                        // so a 2.00 tip on 10.00 is passed as 12.00; other variants pass the tip
                        // itself.
                        if (basicTipping is TippingParameters.BasicTippingParameters.Total) {
                            it + transactionParameters.amount
                        } else {
                            it
                        }
                    }
                )
            }

            val selectionResult = when (result) {
                is CommonResult.Success -> result.value
                is CommonResult.Error -> {
                    return result
                }
            }


            when (selectionResult) {
                is TipResult.Accept -> {
                    if (basicTipping.isShowTotalAmountConfirmationScreen) {
                        // An accepted result with no amount is confirmed as a zero tip.
                        val confirmed = when (val confirmationResult = askForConfirmation(selectionResult.amount
                            ?: BigDecimal.ZERO, transactionParameters)) {
                            is CommonResult.Success -> confirmationResult.value
                            is CommonResult.Error -> return confirmationResult
                        }
                        if (confirmed) {
                            // The confirmed tip is re-wrapped from the same amount, so the
                            // returned Accept carries exactly the value that was confirmed.
                            return CommonResult.Success(TipResult.Accept(selectionResult.amount))
                        }
                        // Keeping the declined amount makes the next pass validate it and pre-fill
                        // the input with it.
                        tippingValidationTipValue = selectionResult.amount
                    } else {
                        return CommonResult.Success(selectionResult)
                    }
                }

                TipResult.Cancel -> {
                    return CommonResult.Success(TipResult.Cancel)
                }
            }
        }
    }

    /**
     * Repeats the prompt until the entered value passes TippingValidatorImpl or the cardholder
     * cancels. Each pass first validates the current value so that the prompt can show the error
     * for it, and an error from the prompt ends the loop.
     */
    private suspend fun validateTipWithRetry(basicTipping: TippingParameters, transactionParameters: TransactionParameters, currentTipValue: BigDecimal?,
                                             doValidatedTipResult: suspend (tipValue: BigDecimal?, validationError: TippingValidationError?) -> CommonResult<out TipResult, MposError>): CommonResult<TipResult, MposError> {
        var tippingValidationError: TippingValidationError?
        var tipValueResult = currentTipValue

        while (true) {
            // On the first pass with no starting value, no validation runs, so the prompt shows no
            // error.
            tippingValidationError = if (tipValueResult != null) {
                when (val validationResult = TippingValidatorImpl.validate(tipValueResult, basicTipping, transactionParameters)) {
                    is CommonResult.Error -> {
                        // The validator's error is passed on as a TippingValidationError so the
                        // prompt can show why the last entry failed.
                        validationResult.error as TippingValidationError?
                    }
                    else -> null
                }
            } else {
                null
            }

            val selectionResult = doValidatedTipResult(tipValueResult, tippingValidationError)

            val tipSelectionResult = when (selectionResult) {
                is CommonResult.Success -> selectionResult.value
                is CommonResult.Error -> return selectionResult
            }

            when (tipSelectionResult) {
                is TipResult.Accept -> {
                    tipValueResult = tipSelectionResult.amount
                    // An Accept with no amount leaves the value null, so the loop prompts again
                    // with no error shown.
                    if (tipValueResult != null) {
                        // An invalid amount stays in tipValueResult, so the next pass validates it
                        // again and shows that error next to it.
                        val validationResult = TippingValidatorImpl.validate(tipValueResult, basicTipping, transactionParameters)
                        when (validationResult) {
                            is CommonResult.Success -> {

                                //this tip has been accepted

                                return CommonResult.Success(TipResult.Accept(tipValueResult))
                            }
                            else -> {}
                        }
                    }
                }

                TipResult.Cancel -> return CommonResult.Success(TipResult.Cancel)
            }
        }
    }

    /**
     * Shows the percentage choice screen in a loop; only an accepted tip, a cancel on the choice
     * screen itself or an error ends it.
     */
    private suspend fun handlePercentageChoice(percentageChoice: TippingParameters.PercentageChoice, transactionParameters: TransactionParameters): CommonResult<TipResult, MposError> {
        while (true) {
            // The three percentage options are rebuilt from the base amount and currency on each
            // pass before the choice screen is shown again.
            val tipOptions = PercentageTippingOptions(percentageChoice, transactionParameters.amount, transactionParameters.currency)
            val tipInput = tippingCommunicator.requestTipChoice(transactionParameters.currency, transactionParameters.amount, tipOptions)

            val tipChoice = when (tipInput) {
                is CommonResult.Success -> tipInput.value
                is CommonResult.Error -> return tipInput
            }

            val selectionResult = when (tipChoice) {
                TipChoice.CustomAmount -> {
                    // Precondition: the custom parameters must be BasicTippingParameters,
                    // otherwise this cast throws a ClassCastException.
                    val parameters = percentageChoice.customParameters as TippingParameters.BasicTippingParameters

                    // A cancel inside the custom amount flow becomes Cancel here, which sends the
                    // cardholder back to the choice screen.
                    val result = handleBasicTipping(parameters, transactionParameters)

                    when (result) {
                        is CommonResult.Success -> result.value
                        is CommonResult.Error -> return result
                    }
                }
                is TipChoice.Selection -> {
                    // Each of the three selections maps to the matching precomputed tip amount
                    // from tipOptions.
                    val tip: BigDecimal = when (tipChoice) {
                        TipChoice.Selection.Percentage1 -> tipOptions.tip1
                        TipChoice.Selection.Percentage2 -> tipOptions.tip2
                        TipChoice.Selection.Percentage3 -> tipOptions.tip3
                    }

                    if (percentageChoice.isShowTotalAmountConfirmationScreen) {
                        val confirmation = when (val result = askForConfirmation(tip, transactionParameters)) {
                            is CommonResult.Success -> result.value
                            is CommonResult.Error -> return result
                        }
                        // A declined confirmation becomes Cancel, so the choice screen is shown
                        // again rather than ending the flow.
                        if (confirmation) TipResult.Accept(tip) else TipResult.Cancel
                    } else {
                        TipResult.Accept(tip)
                    }
                }

                // Only a cancel on the choice screen itself ends this flow with TipResult.Cancel.
                TipChoice.Cancel -> return CommonResult.Success(TipResult.Cancel)
            }

            when (selectionResult) {
                is TipResult.Accept -> return CommonResult.Success(selectionResult)
                // Cancel from a confirmation or from the custom flow falls through here, and the
                // loop shows the choices again.
                TipResult.Cancel -> {
                    //retry
                }
            }
        }
    }

    /**
     * Asks once to confirm a tip derived from the base amount, passing the total from the Fixed
     * parameters, the true flag and the fixed percentage. There is no retry: a decline returns
     * Cancel at once.
     */
    private suspend fun handleFixedTip(fixed: TippingParameters.Fixed, transactionParameters: TransactionParameters): CommonResult<TipResult, MposError> {
        val fixedTip = fixed.getTipAmount(transactionParameters.amount, transactionParameters.currency)

        val confirmed = when (val result = tippingCommunicator.requestTipConfirmation(transactionParameters.currency, transactionParameters.amount, fixed.getTotalAmount(transactionParameters.amount, transactionParameters.currency),
            fixedTip, true, fixed.fixedPercentage)) {
            is CommonResult.Success -> result.value
            is CommonResult.Error -> return result
        }
        val selectionResult = if (confirmed) TipResult.Accept(fixedTip) else TipResult.Cancel
        return CommonResult.Success(selectionResult)
    }
}
