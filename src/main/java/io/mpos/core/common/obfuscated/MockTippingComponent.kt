/*
 * Stands in for a tipping accessory: each request waits a fixed delay, then answers as the mock
 * configuration's tipping behaviour says. An abort during that wait turns the answer into a
 * cancelled tip. In the ENTERED case the tip amount is worked out from the kind of tipping
 * parameters given.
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
import kotlinx.coroutines.delay
import java.math.BigDecimal

internal class MockTippingComponent(
    private val mMockConfiguration: MockConfiguration,
    private val delay: Long
) : TippingAccessoryComponent {

    override fun getType(): AccessoryComponentType {
        return AccessoryComponentType.TIPPING
    }

    /**
     * Always reports not busy, even while a request is waiting out its delay.
     */
    override fun isBusy(): Boolean {
        return false
    }

    /**
     * Set by abort and reset when askForTip starts, so an abort cancels only the request it meets.
     */
    private var cancelled = false

    override fun abort() {
        cancelled = true
    }

    override suspend fun askForTip(
        tippingParameters: TippingParameters,
        transactionParameters: TransactionParameters
    ): CommonResult<TipResult, MposError> {
        cancelled = false
        // An abort only takes effect if it arrives while this suspension runs, since the flag is
        // checked once, right after it.
        delay(delay)

        if (cancelled) {
            // An abort is reported as a successful cancelled tip, not as an error.
            return CommonResult.Success(TipResult.Cancel)
        }

        return when (mMockConfiguration.tippingAccessoryComponentBehavior) {
            // If no behaviour is configured, the request fails with an accessory error instead of
            // picking a default.
            null -> CommonResult.Error(
                DefaultMposError(
                    ErrorType.ACCESSORY_ERROR,
                    "No mock configuration."
                )
            )

            // Basic parameters use the suggested tip, or one unit if none is given; Percentage
            // uses its minimum percentage; PercentageChoice uses its first percentage; Fixed asks
            // the parameters for their own amount.
            MockConfiguration.TippingAccessoryComponentBehavior.ENTERED -> CommonResult.Success(
                TipResult.Accept(
                    when (tippingParameters) {
                        is TippingParameters.BasicTippingParameters -> tippingParameters.suggestedTip?.getAmount(transactionParameters.transactionAmount)
                            ?: BigDecimal.ONE

                        is TippingParameters.Percentage -> calculateTip(
                            transactionParameters.transactionAmount,
                            tippingParameters.minPercentage
                        )

                        is TippingParameters.Fixed -> tippingParameters.getTipAmount(
                            transactionParameters.amount,
                            transactionParameters.currency
                        )
                        is TippingParameters.PercentageChoice -> calculateTip(
                            transactionParameters.transactionAmount,
                            tippingParameters.percentage1
                        )
                    }
                )
            )

            // Declining a tip gives the same cancelled result as an abort.
            MockConfiguration.TippingAccessoryComponentBehavior.NO_TIP -> CommonResult.Success(TipResult.Cancel)
            MockConfiguration.TippingAccessoryComponentBehavior.ERROR -> CommonResult.Error(
                DefaultMposError(
                    ErrorType.ACCESSORY_ERROR,
                    "Something went wrong."
                )
            )
        }
    }

    /**
     * Passes the transaction's amount and currency, together with the chosen percentage, to the
     * shared tipping helper, so rounding follows that helper.
     */
    private fun calculateTip(transactionAmount: TransactionAmount, decimal: BigDecimal): BigDecimal {
        return TippingUtils.tipAmountForPercentage(
            transactionAmount.amount,
            decimal,
            transactionAmount.currency
        )
    }
}
