/*
 * Stands in for a tipping accessory: instead of prompting a device, it answers a tip request from
 * MockConfiguration after a fixed delay. askForTip clears the abort flag, suspends for the delay,
 * then checks whether abort was called meanwhile; if so it cancels, otherwise the configured
 * behaviour picks a cancel, an error or an accepted tip computed from the tipping parameters.
 * abort and askForTip share the aborted flag, so abort only changes the outcome while a request is
 * waiting out its delay.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.components.AccessoryComponentType
import io.mpos.accessories.components.input.TippingAccessoryComponent
import io.mpos.accessories.components.interaction.tipping.TipResult
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.mock.MockConfiguration
import io.mpos.shared.CommonResult
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.transactionprovider.processparameters.steps.tipping.TippingUtils
import io.mpos.shared.transactions.TransactionAmount
import io.mpos.shared.transactions.transactionAmount
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters
import io.mpos.transactions.parameters.TransactionParameters

import java.math.BigDecimal

import kotlinx.coroutines.delay

internal class MockTippingComponent(
    private val mockConfiguration: MockConfiguration,
    private val delay: Long
) : TippingAccessoryComponent {

    override fun getType(): AccessoryComponentType =
        AccessoryComponentType.TIPPING

    override fun isBusy() = false

    /**
     * Written by abort and read once after the delay; askForTip resets it first, so an abort from
     * an earlier request does not cancel the next one.
     */
    private var aborted = false

    override fun abort() {
        aborted = true
    }

    override suspend fun askForTip(
        tippingParameters: TippingParameters,
        transactionParameters: TransactionParameters
    ): CommonResult<TipResult, MposError> {

        aborted = false
        return kotlin.run {
            delay(delay)

            if (aborted) {
                CommonResult.Success(TipResult.Cancel)
            } else {
                when (mockConfiguration.tippingAccessoryComponentBehavior) {
                    // A missing behaviour setting produces an accessory error rather than any
                    // default outcome.
                    null -> CommonResult.Error(DefaultMposError(ErrorType.ACCESSORY_ERROR, "No mock configuration."))
                    MockConfiguration.TippingAccessoryComponentBehavior.ENTERED -> {
                        val tip = when (tippingParameters) {
                            is TippingParameters.BasicTippingParameters -> {
                                // Resolves the suggested tip against the transaction amount, or
                                // uses a tip of one when no suggestion is set.
                                tippingParameters.suggestedTip?.getAmount(transactionParameters.transactionAmount) ?:
                                BigDecimal.ONE
                            }
                            is TippingParameters.Fixed -> {
                                tippingParameters.getTipAmount(
                                    transactionParameters.amount,
                                    transactionParameters.currency
                                )
                            }
                            is TippingParameters.PercentageChoice -> {
                                // PercentageChoice takes its first offered percentage and
                                // Percentage its minimum; both are turned into an amount by
                                // calculateTip.
                                calculateTip(transactionParameters.transactionAmount, tippingParameters.percentage1)
                            }
                            is TippingParameters.Percentage -> {
                                calculateTip(transactionParameters.transactionAmount, tippingParameters.minPercentage)
                            }
                        }

                        CommonResult.Success(TipResult.Accept(tip!!))
                    }
                    MockConfiguration.TippingAccessoryComponentBehavior.NO_TIP -> CommonResult.Success(TipResult.Cancel)
                    MockConfiguration.TippingAccessoryComponentBehavior.ERROR -> CommonResult.Error(DefaultMposError(ErrorType.ACCESSORY_ERROR, "Something went wrong."))
                }
            }
        }
    }

    /**
     * Passes the amount together with its currency to TippingUtils, which computes the tip for the
     * given percentage.
     */
    private fun calculateTip(amount: TransactionAmount, percentage: BigDecimal): BigDecimal {
        return TippingUtils.tipAmountForPercentage(amount.amount, percentage, amount.currency)
    }

}
