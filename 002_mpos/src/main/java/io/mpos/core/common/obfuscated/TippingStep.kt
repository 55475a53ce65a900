/*
 * Runs the tipping part of a transaction process. It asks a tipping accessory for a tip on a
 * background coroutine, validates an accepted tip, adds it to the transaction amount and reports
 * the result to a SuccessFailureListener. execute uses a running flag to refuse a second start,
 * then launches askForTip, which runs prepareTipping, the accessory prompt, validateTip and
 * applyTip in that order. Failures go to onFailure. A missing tipping component, a declined or
 * cancelled prompt and an applied tip all end in onSuccess(null), each with its own profiler
 * ending. cancel cancels the scope's child coroutines while a run is active.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.components.AccessoryComponentType
import io.mpos.accessories.components.input.TippingAccessoryComponent
import io.mpos.accessories.components.interaction.tipping.TipResult
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.errors.MposRuntimeException
import io.mpos.logger.logError
import io.mpos.shared.CommonResult
import io.mpos.shared.communicationmodules.SuccessFailureListener
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.helper.Profiler
import io.mpos.shared.transactionprovider.processparameters.steps.tipping.TippingUtils
import io.mpos.shared.transactionprovider.processparameters.steps.tipping.TippingValidationError
import io.mpos.shared.transactionprovider.processparameters.steps.tipping.TippingValidator
import io.mpos.shared.transactionprovider.processparameters.steps.tipping.getMaxTipAmount
import io.mpos.shared.transactions.CurrencyWrapper
import io.mpos.shared.transactions.getTransactionAmount
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters
import io.mpos.transactions.parameters.DefaultTransactionParameters

import java.math.BigDecimal
import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

/**
 * One instance can be reused across runs, because the running flag is cleared when each run ends,
 * but only one run may be active at a time.
 */
internal class TippingStep
@JvmOverloads
constructor(
    private val tippingParameters: TippingParameters,
    private val validator: TippingValidator,
    dispatcher: CoroutineDispatcher = Dispatchers.IO,
) : ProcessStep {
    private val logTag = this.javaClass.simpleName
    // Every execute launches into this one scope, so cancel can reach the current prompt through
    // the scope's job.
    private val scope = CoroutineScope(dispatcher)
    // Volatile because the flag is cleared on the dispatcher thread and read by cancel and execute
    // on other threads.
    @Volatile
    private var running = false

    override fun execute(
        context: ProcessStepContext,
        listener: SuccessFailureListener,
        profiler: Profiler,
    ) {
        // Test and set happen in one synchronized block, so of two concurrent callers only one
        // sees false and starts a run.
        val alreadyRunning =
            synchronized(this) {
                // Yields the old value and sets the flag only when it was false, so the caller
                // learns whether a run was already active.
                running.also { if (!it) running = true }
            }
        // A rejected second start fails at once and leaves the active run and its flag alone.
        if (alreadyRunning) {
            listener.onFailure(
                DefaultMposError(
                    ErrorType.INTERNAL_INCONSISTENCY,
                    "Request to start TippingProcessStep but is already running!",
                ),
            )
            return
        }
        profiler.beginMeasurement(Profiler.Category.TIPPING, "starting transaction with tipping")

        running = true
        // Results reach the listener from the dispatcher thread, never from the calling thread,
        // because execute returns before the prompt completes.
        scope.launch {
            try {
                val result =
                    try {
                        askForTip(context)
                    } catch (error: MposRuntimeException) {
                        // The MposError carried by the exception is passed on unchanged, so the
                        // listener sees the accessory's own error.
                        CommonResult.Error(error.error)
                    } catch (error: InterruptedException) {
                        // An interrupted or cancelled tip prompt is treated as the tip being declined
                        CommonResult.Success(TipResult.Cancel)
                    } catch (error: CancellationException) {
                        // On the JVM, coroutine cancellation from cancel() throws this exception
                        // type, so cancelling a run makes it report success with TipResult.Cancel
                        // rather than failure.
                        CommonResult.Success(TipResult.Cancel)
                    } catch (error: Throwable) {
                        // Any other exception is logged and becomes an INTERNAL_INCONSISTENCY
                        // error carrying the exception message.
                        logError(logTag, "crashed for unknown reasons", error)
                        CommonResult.Error(DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, error.message))
                    }
                when (result) {
                    is CommonResult.Error -> {
                        profiler.endMeasurementWithError(
                            Profiler.Category.TIPPING,
                            result.error.developerInfo,
                        )
                        listener.onFailure(result.error)
                    }

                    is CommonResult.Success -> {
                        // Both outcomes end the profiler measurement before the listener is
                        // called, so no measurement is left open.
                        when (result.value) {
                            is TippingOutcome.SuccessfulTip -> {
                                if ((result.value as TippingOutcome.SuccessfulTip).result is TipResult.Cancel) {
                                    profiler.endMeasurement(Profiler.Category.TIPPING, "tipping got canceled")
                                } else {
                                    profiler.endMeasurement(Profiler.Category.TIPPING, "completed tipping")
                                }
                            }

                            is TippingOutcome.NonCriticalError -> {
                                // A NonCriticalError, such as a device without tipping, is
                                // profiled as an error but the transaction still continues through
                                // onSuccess below.
                                profiler.endMeasurementWithError(
                                    Profiler.Category.TIPPING,
                                    (result.value as TippingOutcome.NonCriticalError).message,
                                )
                            }
                        }
                        listener.onSuccess(null)
                    }
                }
            } finally {
                // Cleared in finally so that a crash or a cancellation still lets the step be
                // started again.
                running = false
            }
        }
    }

    // Turns the availability check and the accessory's answer into one result. Errors from any
    // stage return as CommonResult.Error, and a missing tipping component becomes a
    // NonCriticalError success.
    private suspend fun askForTip(context: ProcessStepContext): CommonResult<TippingOutcome, MposError> {
        val availability = prepareTipping(context)
        return when (availability) {
            is CommonResult.Success -> {
                when (val available = availability.value) {
                    is TippingAvailability.Unsupported -> {
                        CommonResult.Success(
                            TippingOutcome.NonCriticalError(
                                "device doesn't support tipping, continue transaction without tipping",
                            ),
                        )
                    }
                    is TippingAvailability.Available -> {
                        val component = available.component
                        val defaultTransactionParameters = available.parameters
                        // The state detail is updated before the prompt, so observers see the
                        // asking-for-tip state while the accessory waits for input.
                        context.updateStateDetails(TransactionProcessDetailsStateDetails.PREPARING_TRANSACTION_ASKING_FOR_TIP)
                        val tipResult =
                            component.askForTip(tippingParameters, DefaultTransactionParameters(defaultTransactionParameters))
                        when (tipResult) {
                            is CommonResult.Success -> {
                                var result = tipResult.value
                                // Only an accepted tip carries an amount to check, so a Cancel
                                // result skips validation and goes straight to SuccessfulTip.
                                if (result is TipResult.Accept) {
                                    val validationResult = validateTip(result, defaultTransactionParameters)
                                    result =
                                        if (validationResult is CommonResult.Success) {
                                            validationResult.value
                                        } else {
                                            // An invalid tip returns early, so applyTip never
                                            // changes the amount with a rejected value.
                                            return CommonResult.Error((validationResult as CommonResult.Error).error)
                                        }
                                }
                                if (result is TipResult.Accept) {
                                    // The tip is applied to the context's own parameters object,
                                    // so later steps see the raised amount and includedTipAmount.
                                    applyTip(result.amount, defaultTransactionParameters)
                                }
                                CommonResult.Success(TippingOutcome.SuccessfulTip(result))
                            }

                            is CommonResult.Error -> {
                                CommonResult.Error(tipResult.error)
                            }
                        }
                    }
                }
            }
            is CommonResult.Error -> {
                CommonResult.Error(availability.error)
            }
        }
    }

    // Checks are done in order, and the first one that fails decides the error. A registered
    // session, missing parameters, an existing includedTipAmount or a busy accessory are errors,
    // while a missing tipping component is only Unsupported.
    private fun prepareTipping(context: ProcessStepContext): CommonResult<TippingAvailability, MposError> {
        if (context.processName != null) {
            return CommonResult.Error(
                DefaultMposError(
                    ErrorType.PARAMETER_INVALID,
                    "Asking for tip is not possible when starting with the session identifier, the transaction was already registered.",
                ),
            )
        }

        val parameters =
            context.transactionParameters as? DefaultTransactionParameters
                ?: return CommonResult.Error(DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, "no TX parameters"))
        // A preset includedTipAmount is refused, because applyTip would add a second tip to an
        // amount that already includes one.
        if (parameters.includedTipAmount != null) {
            return CommonResult.Error(
                DefaultMposError(
                    ErrorType.PARAMETER_INVALID,
                    "Adding tip on device cannot be requested if you have already specified includedTipAmount in " +
                        "TransactionParameters!",
                ),
            )
        }
        val accessoryComponent = context.accessory.getAccessoryComponent(AccessoryComponentType.TIPPING)
        // A missing component, or one of another type, makes tipping Unsupported instead of an
        // error, so the transaction goes on without a tip.
        if (accessoryComponent !is TippingAccessoryComponent) {
            return CommonResult.Success(TippingAvailability.Unsupported)
        }
        if (accessoryComponent.isBusy) {
            return CommonResult.Error(
                DefaultMposError(
                    ErrorType.ACCESSORY_BUSY,
                    "The accessory is busy!",
                ),
            )
        }
        // Only PercentageChoice is checked here. If maxTip is 10 and any of the three choices
        // works out to 15 for this amount, the step fails before the prompt is shown.
        when (val choice = tippingParameters) {
            is TippingParameters.PercentageChoice -> {
                val params = choice.customParameters
                val maxTip = getMaxTipAmount(params, getTransactionAmount(parameters))
                // With no maximum tip configured, the percentage choices are not bounded.
                if (maxTip != null) {
                    // Rounding digits come from the custom parameters when set, otherwise from the
                    // currency's exponent.
                    val fractionDigits = params.fractionDigits ?: CurrencyWrapper(parameters.currency).exponent
                    if (TippingUtils.tipAmountForPercentage(parameters.amount!!, choice.percentage1, fractionDigits) >
                        maxTip ||
                        TippingUtils.tipAmountForPercentage(parameters.amount!!, choice.percentage2, fractionDigits) >
                        maxTip ||
                        TippingUtils.tipAmountForPercentage(parameters.amount!!, choice.percentage3, fractionDigits) >
                        maxTip
                    ) {
                        return CommonResult.Error(
                            DefaultMposError(
                                ErrorType.PARAMETER_INVALID,
                                "One of the percentage choices exceeds maxTipAmount",
                            ),
                        )
                    }
                }
            }
            else -> {}
        }
        return CommonResult.Success(TippingAvailability.Available(accessoryComponent, parameters))
    }

    override fun cancel() {
        if (running) {
            // Cancellation goes to the children only, so the scope's job stays active and the step
            // can run again later.
            scope.coroutineContext[Job]?.cancelChildren()
        }
    }

    // Writes the tip into the parameters in a way that depends on the tipping mode. Most modes add
    // the tip to the amount, while Fixed asks the parameters object for both values.
    private fun applyTip(
        tip: BigDecimal,
        transactionParameters: DefaultTransactionParameters,
    ) {
        when (val params = tippingParameters) {
            is TippingParameters.BasicTippingParameters.Normal,
            is TippingParameters.Percentage,
            is TippingParameters.PercentageChoice,
            -> {
                // For example, an amount of 50.00 with a 5.00 tip becomes 55.00, with
                // includedTipAmount set to 5.00.
                transactionParameters.amount = transactionParameters.amount!!.add(tip)
                transactionParameters.includedTipAmount = tip
            }

            is TippingParameters.BasicTippingParameters.Total -> {
                transactionParameters.amount = transactionParameters.amount!!.add(tip)
                // compareTo is used because it treats 0.00 and 0 as equal, while equals also
                // compares scale. In Total mode a zero tip leaves includedTipAmount null.
                transactionParameters.includedTipAmount = if (tip.compareTo(BigDecimal.ZERO) == 0) null else tip
            }

            is TippingParameters.Fixed -> {
                // Both values are derived from the amount before the tip was added
                val amount = transactionParameters.amount!!
                transactionParameters.amount = params.getTotalAmount(amount, transactionParameters.currency)
                transactionParameters.includedTipAmount = params.getTipAmount(amount, transactionParameters.currency)
            }
        }
    }

    // Any validation error becomes a PARAMETER_INVALID error that names the tip amount, and a
    // valid tip returns the same Accept result.
    private fun validateTip(
        accept: TipResult.Accept,
        parameters: DefaultTransactionParameters,
    ): CommonResult<TipResult, MposError> {
        // The validator receives a new parameters object built from the current ones, not the
        // object that applyTip changes later.
        val validationResult = validator.validate(accept.amount, tippingParameters, DefaultTransactionParameters(parameters))
        return when (validationResult) {
            is CommonResult.Error ->
                CommonResult.Error(
                    DefaultMposError(
                        ErrorType.PARAMETER_INVALID,
                        "Tip amount (${accept.amount}) is not valid: ${(validationResult.error as TippingValidationError).message}",
                    ),
                )
            is CommonResult.Success -> CommonResult.Success(accept)
        }
    }
}
