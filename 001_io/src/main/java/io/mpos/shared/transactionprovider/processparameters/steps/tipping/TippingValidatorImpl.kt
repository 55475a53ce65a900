/*
 * Checks a proposed tip against the tipping mode set for a transaction. The public validate picks
 * a private overload by the runtime type of the parameters and returns that overload's error at
 * once. Only when the overload passes does it apply the checks shared by all modes, for sign and
 * decimal places. The object holds no state, so calls can come in any order.
 */
package io.mpos.shared.transactionprovider.processparameters.steps.tipping

import io.mpos.shared.CommonResult
import io.mpos.shared.transactionprovider.processparameters.steps.tipping.TippingValidationError.BELOW_MIN_TIP
import io.mpos.shared.transactionprovider.processparameters.steps.tipping.TippingValidationError.MAX_TIP_EXCEEDED
import io.mpos.shared.transactionprovider.processparameters.steps.tipping.TippingValidationError.TIP_IS_NEGATIVE
import io.mpos.shared.transactionprovider.processparameters.steps.tipping.TippingValidationError.TIP_SCALE_EXCEEDS_CURRENCY_SCALE
import io.mpos.shared.transactions.CurrencyWrapper
import io.mpos.shared.transactions.getTransactionAmount
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters.BasicTippingParameters
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters.Percentage
import io.mpos.transactions.parameters.TransactionParameters

import java.math.BigDecimal

object TippingValidatorImpl : TippingValidator {

    override fun validate(
        tip: BigDecimal,
        parameters: TippingParameters,
        transactionParameters: TransactionParameters
    ): CommonResult<Unit, TippingValidationError> {
        // Number of decimal places the currency allows; only the final scale check uses it. For
        // example, an exponent of 2 rejects a tip of 1.005, whose scale is 3.
        val exponent = CurrencyWrapper(transactionParameters.currency).exponent

        // Each branch returns the overload's Error unchanged, so a mode-specific error wins over
        // the generic ones; Success falls through to the checks below.
        when (parameters) {
            is BasicTippingParameters.Normal -> {
                validate(parameters, transactionParameters, tip).let {
                    when (it) {
                        is CommonResult.Success -> Unit
                        is CommonResult.Error -> return it
                    }
                }
            }
            is TippingParameters.Percentage -> {
                validate(parameters, transactionParameters, tip).let {
                    when (it) {
                        is CommonResult.Success -> Unit
                        is CommonResult.Error -> return it
                    }
                }
            }
            is BasicTippingParameters.Total -> {
                validate(parameters, transactionParameters, tip).let {
                    when (it) {
                        is CommonResult.Success -> Unit
                        is CommonResult.Error -> return it
                    }
                }
            }
            is TippingParameters.PercentageChoice -> {
                // For this mode the bounds come from its customParameters, which are checked by
                // the matching overload.
                validate(parameters.customParameters, transactionParameters, tip).let {
                    when (it) {
                        is CommonResult.Success -> Unit
                        is CommonResult.Error -> return it
                    }
                }
            }
        }

        // generic checks that apply for every TippingParameters subtype once the specific checks have passed
        return when {
            // This runs before the scale check, so a tip that is both negative and too precise
            // reports TIP_IS_NEGATIVE. A negative tip in Total mode never reaches here, because
            // that overload already returned BELOW_MIN_TIP.
            tip < BigDecimal.ZERO ->
                CommonResult.Error(TIP_IS_NEGATIVE)
            // scale() counts trailing zeros, so 1.500 has scale 3 and fails for a two-decimal
            // currency even though its value fits.
            tip.scale() > exponent ->
                CommonResult.Error(TIP_SCALE_EXCEEDS_CURRENCY_SCALE)
            else ->
                CommonResult.Success(Unit)
        }
    }

    private fun validate(
        percentage: Percentage,
        transactionParameters: TransactionParameters,
        tip: BigDecimal
    ): CommonResult<Unit, TippingValidationError> {
        // This uses amount directly, while the Total and Normal overloads use
        // getTransactionAmount().
        val amount = transactionParameters.amount

        // Dividing by 100 always terminates, so divide without a MathContext does not throw here.
        // Example: amount 20.00 with minPercentage 10 and maxPercentage 25 gives bounds 2.000 and
        // 5.0000.
        val minPercentageFactor = percentage.minPercentage.divide(BigDecimal(100))
        val minTipAmount = amount.multiply(minPercentageFactor)
        val maxPercentageFactor = percentage.maxPercentage.divide(BigDecimal(100))
        val maxTipAmount = amount.multiply(maxPercentageFactor)

        return when {
            // The < and > operators on BigDecimal use compareTo, which ignores scale. Both bounds
            // are inclusive, so a tip of 5 passes against 5.0000.
            tip < minTipAmount ->
                CommonResult.Error(BELOW_MIN_TIP)
            tip > maxTipAmount ->
                CommonResult.Error(MAX_TIP_EXCEEDED)
            else ->
                CommonResult.Success(Unit)
        }
    }

    private fun validate(
        total: BasicTippingParameters.Total,
        transactionParameters: TransactionParameters,
        tip: BigDecimal
    ): CommonResult<Unit, TippingValidationError> {
        // A null result from getMaxTipAmount means no upper limit is applied.
        val maxTipAmount = getMaxTipAmount(total, transactionParameters.getTransactionAmount())

        return when {
            // In this mode a negative tip is reported as BELOW_MIN_TIP, while zero is allowed.
            tip < BigDecimal.ZERO ->
                CommonResult.Error(BELOW_MIN_TIP)
            maxTipAmount != null && tip > maxTipAmount ->
                CommonResult.Error(MAX_TIP_EXCEEDED)
            else ->
                CommonResult.Success(Unit)
        }
    }

    private fun validate(
        normal: BasicTippingParameters.Normal,
        transactionParameters: TransactionParameters,
        tip: BigDecimal
    ): CommonResult<Unit, TippingValidationError> {
        val maxTipAmount = getMaxTipAmount(normal, transactionParameters.getTransactionAmount())

        return when {
            // Normal mode has no lower bound here, so a negative tip is left to the generic check,
            // which reports TIP_IS_NEGATIVE.
            maxTipAmount != null && tip > maxTipAmount ->
                CommonResult.Error(MAX_TIP_EXCEEDED)
            else ->
                CommonResult.Success(Unit)
        }
    }
}
