/*
 * Runs the tipping step of a transaction on a coroutine: it checks the transaction parameters and
 * the accessory's tipping component, asks that component for a tip, validates an accepted tip and
 * adds it to the transaction amount. execute uses the shared running flag to refuse a second start
 * while one is in progress, then launches askForTip. askForTip calls initialiseTipping, the
 * component's askForTip, validateTip and applyTip in that order. The outcome goes to the profiler
 * and then to the listener. applyTip changes the parameters object taken from the context in
 * place, and cancel stops the launched work only while running is set.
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
import io.mpos.shared.transactions.transactionAmount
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

internal class TippingProcessStep @JvmOverloads constructor(
    private val tippingParameters: TippingParameters,
    private val validator: TippingValidator,
    coroutineDispatcher: CoroutineDispatcher = Dispatchers.IO
) : ProcessExecutor {

    private val tag = this::class.java.simpleName

    /**
     * The CoroutineScope factory adds a Job when the context has none, so cancel can always find a
     * Job to cancel children on.
     */
    private val scope = CoroutineScope(coroutineDispatcher)
    @Volatile
    private var running = false

    override fun execute(
        interaction: ProcessStepContext,
        listener: SuccessFailureListener,
        profiler: Profiler
    ) {
        // Reads the old value and sets the flag in one locked step. With two simultaneous calls,
        // the first sees false and sets true, and the second sees true and is rejected.
        val alreadyRunning = synchronized(this) { running.also { if (!it) running = true } }
        if (alreadyRunning) {
            // Only the rejected caller gets this failure; the step already running goes on and
            // still reports to its own listener.
            listener.onFailure(
                DefaultMposError(
                    ErrorType.INTERNAL_INCONSISTENCY,
                    "Request to start TippingProcessStep but is already running!"
                )
            )
            return
        }

        profiler.beginMeasurement(Profiler.Category.TIPPING, "starting transaction with tipping")

        // execute returns at once, and the listener is later called from a dispatcher thread.
        scope.launch {
            val result = try {
                askForTip(interaction)
            } catch (e: MposRuntimeException) {
                // An MposRuntimeException carries its MposError through to listener.onFailure.
                CommonResult.Error(e.error)
            } catch (e: InterruptedException) {
                // an interrupted or cancelled tipping is reported as a cancelled tip
                CommonResult.Success(TipResult.Cancel)
            } catch (e: CancellationException) {
                // Cancelling through cancel() surfaces here as a CancellationException at a
                // suspension point, and it is reported as a success rather than as an error.
                CommonResult.Success(TipResult.Cancel)
            } catch (t: Throwable) {
                // The whole throwable is logged, but only its message, which may be null, reaches
                // the error.
                logError(tag, "crashed for unknown reasons", t)
                CommonResult.Error(
                    DefaultMposError(
                        ErrorType.INTERNAL_INCONSISTENCY,
                        t.message
                    )
                )
            } finally {
                // Cleared before any listener call, so the listener may start the step again
                // straight away, even after a failure.
                running = false
            }

            val message = "finished with: $result"

            // A SuccessfulTip ends the measurement normally, and its text tells a cancelled tip
            // from a completed one. Errors and NonCriticalError end it with an error text.
            when (result) {
                is CommonResult.Error -> profiler.endMeasurementWithError(
                    Profiler.Category.TIPPING,
                    result.error.developerInfo
                )

                is CommonResult.Success -> when (val outcome = result.value) {
                    is TipOutcome.SuccessfulTip ->
                        if (outcome.result is TipResult.Cancel) {
                            profiler.endMeasurement(
                                Profiler.Category.TIPPING,
                                "tipping got canceled"
                            )
                        } else profiler.endMeasurement(
                            Profiler.Category.TIPPING,
                            "completed tipping"
                        )

                    is TipOutcome.NonCriticalError ->
                        profiler.endMeasurementWithError(Profiler.Category.TIPPING, outcome.message)
                }
            }

            // Only errors fail the step. A device without tipping support, a cancelled tip and an
            // accepted tip all call onSuccess(null), so the transaction goes on.
            when (result) {
                is CommonResult.Error -> listener.onFailure(result.error)
                is CommonResult.Success -> listener.onSuccess(null)
            }
        }
    }

    private suspend fun askForTip(
        interaction: ProcessStepContext
    ): CommonResult<TipOutcome, MposError> { return when (val initResult = initialiseTipping(interaction)) {
        is CommonResult.Error -> CommonResult.Error(initResult.error)
        is CommonResult.Success -> when (val action = initResult.value) {
            is TransactionAction2.Stop -> CommonResult.Success(
                TipOutcome.NonCriticalError("device doesn't support tipping, continue transaction without tipping")
            )

            is TransactionAction2.ContinueWithTipping -> {
                val tipper = action.tippingAccessoryComponent
                val params = action.defaultTransactionParameters

                // The state is announced before the prompt, so observers see it while the
                // component waits for the customer.
                interaction.onStateChanged(TransactionProcessDetailsStateDetails.PREPARING_TRANSACTION_ASKING_FOR_TIP)

                // The component gets a new DefaultTransactionParameters built from params, and the
                // tip is applied to params itself afterwards.
                when (val result: CommonResult<TipResult, MposError> =
                    tipper.askForTip(tippingParameters, DefaultTransactionParameters(params))) {
                    is CommonResult.Error -> CommonResult.Error(result.error)
                    is CommonResult.Success -> {
                        // A var, because a successful validation replaces the result with the
                        // value validateTip returns.
                        var tipResult = result.value
                        if (tipResult is TipResult.Accept) {
                            // An invalid tip returns early, so params keeps its amount unchanged.
                            when (val validationResult =
                                @Suppress("KotlinConstantConditions") validateTip(
                                    tipResult,
                                    params
                                )) {
                                is CommonResult.Error -> return CommonResult.Error(validationResult.error)
                                is CommonResult.Success -> tipResult = validationResult.value
                            }
                        }

                        // Checked again because validateTip returns a general TipResult. Results
                        // that are not Accept skip applyTip and are passed on as they are.
                        if (tipResult is TipResult.Accept) {
                            applyTip(tipResult.amount, params)
                        }

                        CommonResult.Success(TipOutcome.SuccessfulTip(tipResult))
                    }
                }
            }
        }
    } }

    /**
     * The checks run in this order: session identifier, parameter type, an existing
     * includedTipAmount, the component, busy state, then percentage limits. Only a missing tipping
     * component gives Stop; every other failed check is an error.
     */
    private fun initialiseTipping(
        interaction: ProcessStepContext
    ): CommonResult<TransactionAction2, MposError> {
        // A non-null identifier means the transaction is already registered, so its amount can no
        // longer change.
        if (interaction.identifier != null) {
            return CommonResult.Error(
                DefaultMposError(
                    ErrorType.PARAMETER_INVALID,
                    "Asking for tip is not possible when starting with the session identifier, the transaction was already registered."
                )
            )
        }

        // The safe cast turns null parameters, or parameters of any other type, into
        // INTERNAL_INCONSISTENCY.
        val params = interaction.transactionParameters as? DefaultTransactionParameters
            ?: return CommonResult.Error(
                DefaultMposError(
                    ErrorType.INTERNAL_INCONSISTENCY,
                    "no TX parameters"
                )
            )
        // Rejected so that a tip is never added on top of one the caller already included.
        if (params.includedTipAmount != null) {
            return CommonResult.Error(
                DefaultMposError(
                    ErrorType.PARAMETER_INVALID,
                    "Adding tip on device cannot be requested if you have already specified includedTipAmount in TransactionParameters!"
                )
            )
        }

        val component = interaction.accessory.getAccessoryComponent(AccessoryComponentType.TIPPING)

        // A null component or one of another type gives Stop, which askForTip reports as a
        // NonCriticalError and not as a failure.
        if (component !is TippingAccessoryComponent) {
            return CommonResult.Success(TransactionAction2.Stop)
        }

        if (component.isBusy) {
            return CommonResult.Error(
                DefaultMposError(
                    ErrorType.ACCESSORY_BUSY,
                    "The accessory is busy!"
                )
            )
        }

        // Each of the three offered percentages is turned into an amount and checked against the
        // maximum before the customer is asked.
        if (tippingParameters is TippingParameters.PercentageChoice) {
            val allPercentages = arrayOf(
                tippingParameters.percentage1,
                tippingParameters.percentage2,
                tippingParameters.percentage3
            )

            // A null maximum means no limit, and the whole check is skipped.
            val maxTipAmount = tippingParameters.customParameters.getMaxTipAmount(params.transactionAmount)

            if (maxTipAmount != null) {
                val transactionAmount = params.amount
                // Custom fraction digits win over the currency's own exponent.
                val exponent = tippingParameters.customParameters.fractionDigits
                    ?: CurrencyWrapper(params.currency).exponent

                // compareTo ignores scale, so an amount of 5.0 against a maximum of 5.00 counts as
                // equal and passes. all stops at the first percentage that is over the limit.
                val allPercentagesWithinMaxTipAmount = allPercentages.all {
                    TippingUtils.tipAmountForPercentage(transactionAmount, it, exponent).compareTo(maxTipAmount) <= 0
                }

                if (!allPercentagesWithinMaxTipAmount) {
                    return CommonResult.Error(
                        DefaultMposError(
                            ErrorType.PARAMETER_INVALID,
                            "One of the percentage choices exceeds maxTipAmount"
                        )
                    )
                }
            }
        }

        return CommonResult.Success(TransactionAction2.ContinueWithTipping(component, params))
    }

    override fun cancel() {
        if (running) {
            // cancelChildren leaves the scope's Job active, so a later execute can still launch on
            // the same scope.
            scope.coroutineContext[Job]?.cancelChildren()
        }
    }

    /**
     * Writes the amount and includedTipAmount straight into the given parameters object; tipping
     * types not listed leave it untouched.
     */
    private fun applyTip(tipAmount: BigDecimal, tentativeParameters: DefaultTransactionParameters) {
        with(tentativeParameters) {
            when (tippingParameters) {
                is TippingParameters.BasicTippingParameters.Normal,
                is TippingParameters.Percentage,
                is TippingParameters.PercentageChoice -> {
                    // For example, an amount of 10.00 with a tip of 1.50 becomes 11.50, with
                    // includedTipAmount 1.50.
                    amount = amount.add(tipAmount)
                    includedTipAmount = tipAmount
                }

                is TippingParameters.BasicTippingParameters.Total -> {
                    amount = amount.add(tipAmount)
                    // A zero tip, including 0.00 since compareTo ignores scale, leaves
                    // includedTipAmount null; the amount is then unchanged by the add.
                    includedTipAmount = if (tipAmount.compareTo(BigDecimal.ZERO) != 0) tipAmount else null
                }

                is TippingParameters.Fixed -> {
                    // Both the tip and the total are derived from the amount before the tip.
                    includedTipAmount = tippingParameters.getTipAmount(amount, currency)
                    amount = tippingParameters.getTotalAmount(amount, currency)
                }

                else -> Unit
            }
        }
    }

    /**
     * The validator checks a new DefaultTransactionParameters built from the tentative ones. On
     * success the same Accept is returned without change.
     */
    private fun validateTip(
        property: TipResult.Accept,
        tentativeParameters: DefaultTransactionParameters
    ): CommonResult<TipResult, MposError> {
        return when (
            val result = validator.validate(
                property.amount,
                tippingParameters,
                DefaultTransactionParameters(tentativeParameters)
            )
        ) {
            is CommonResult.Success -> CommonResult.Success(property)
            is CommonResult.Error -> {
                // An error of any other type throws a ClassCastException here, which execute's
                // catch of Throwable reports as INTERNAL_INCONSISTENCY.
                val details = result.error as TippingValidationError
                // The message combines the rejected amount with the validator's own reason.
                CommonResult.Error(
                    DefaultMposError(
                        ErrorType.PARAMETER_INVALID,
                        "Tip amount (${property.amount}) is not valid: ${details.message}"
                    )
                )
            }
        }
    }
}
