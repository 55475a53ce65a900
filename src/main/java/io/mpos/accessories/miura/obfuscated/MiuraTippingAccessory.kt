/*
 * Turns the Miura accessory's callback-based tip prompt into a suspending call that returns a
 * CommonResult. Type, busy state and abort are delegated to the wrapped MiuraBasicAccessory. Only
 * basic tipping parameters reach the device, and every other kind returns an accessory error at
 * once. For basic tipping, the coroutine suspends while the accessory prompts, and a TipListener
 * resumes it with a tip, a cancel or an error. A cancelled coroutine aborts the accessory before
 * the cancellation is rethrown.
 */
package io.mpos.accessories.miura.obfuscated

import io.mpos.accessories.components.AccessoryComponent
import io.mpos.accessories.components.AccessoryComponentType
import io.mpos.accessories.components.input.AskForTipListener
import io.mpos.accessories.components.input.TippingAccessoryComponent
import io.mpos.accessories.components.interaction.tipping.TipResult
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.shared.CommonResult
import io.mpos.shared.errors.DefaultMposError
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters.BasicTippingParameters
import io.mpos.transactions.parameters.TransactionParameters
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import java.math.BigDecimal
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume

class MiuraTippingAccessory(
    private val basic: MiuraBasicAccessory
) : AccessoryComponent, TippingAccessoryComponent {

    override fun getType(): AccessoryComponentType =
        basic.type

    override fun isBusy(): Boolean =
        basic.isBusy

    override fun abort() {
        basic.abort()
    }

    override suspend fun askForTip(
        tippingParameters: TippingParameters,
        transactionParameters: TransactionParameters
    ): CommonResult<TipResult, MposError> {
        return when (tippingParameters) {
            is BasicTippingParameters -> askForTip(tippingParameters, transactionParameters)
            is TippingParameters.Percentage -> unsupportedTipping("percentage tipping")
            is TippingParameters.Fixed -> unsupportedTipping("fixed tipping")
            is TippingParameters.PercentageChoice -> unsupportedTipping("percentage choice tipping")
        }
    }

    private suspend fun askForTip(
        tippingParameters: BasicTippingParameters,
        transactionParameters: TransactionParameters
    ): CommonResult<TipResult, MposError> {
        return try {
            when (
                val result = suspendCancellableCoroutine { continuation ->
                    basic.startTipping(
                        tippingParameters,
                        transactionParameters,
                        TipListener(this, continuation)
                    )
                }
            ) {
                is CommonResult.Error -> result
                is CommonResult.Success -> {
                    val tipResult = result.value
                    CommonResult.Success(
                        // With total tipping, subtract the transaction amount to get the tip.
                        if (tipResult is TipResult.Accept && tippingParameters is BasicTippingParameters.Total) {
                            // For example, a transaction amount of 10.00 and an entered total of
                            // 12.50 give Accept(2.50). Cancel results, and Accept under non-total
                            // parameters, pass through as they are.
                            TipResult.Accept(tipResult.amount.subtract(transactionParameters.amount))
                        } else {
                            tipResult
                        }
                    )
                }
            }
        } catch (e: CancellationException) {
            abort()
            throw e
        }
    }

    private fun resumeSafely(
        continuation: CancellableContinuation<CommonResult<TipResult, MposError>>,
        result: CommonResult<TipResult, MposError>
    ) {
        // After the first resume, or after cancellation, isActive is false. A late or second
        // callback is therefore dropped rather than causing a double resume, which would throw
        // IllegalStateException.
        if (continuation.isActive) {
            continuation.resume(result)
        }
    }

    private fun resumeWithTip(
        continuation: CancellableContinuation<CommonResult<TipResult, MposError>>,
        result: TipResult
    ) {
        resumeSafely(continuation, CommonResult.Success(result))
    }

    /**
     * The message names the requested feature, for example "The accessory does not support fixed
     * tipping yet!".
     */
    private fun unsupportedTipping(feature: String): CommonResult.Error<DefaultMposError> {
        return CommonResult.Error(
            DefaultMposError(
                ErrorType.ACCESSORY_ERROR,
                "The accessory does not support $feature yet!"
            )
        )
    }

    /**
     * Maps the accessory's three callbacks onto the suspended result. Failure becomes Error, a tip
     * amount becomes Success(Accept), and cancel becomes Success(Cancel), so a cancel by the user
     * is a success result and not an error.
     */
    private class TipListener(
        private val owner: MiuraTippingAccessory,
        private val continuation: CancellableContinuation<CommonResult<TipResult, MposError>>
    ) : AskForTipListener {
        override fun failure(error: MposError) {
            owner.resumeSafely(continuation, CommonResult.Error(error))
        }

        override fun success(tipAmount: BigDecimal) {
            owner.resumeWithTip(continuation, TipResult.Accept(tipAmount))
        }

        override fun cancel() {
            owner.resumeWithTip(continuation, TipResult.Cancel)
        }
    }
}
