/*
 * Validates a tip against a transaction's tipping parameters. The public validate first dispatches
 * on the parameter type to a private overload that checks bounds. PercentageChoice is checked
 * through its customParameters, and Fixed gets no bound check. Only when that step succeeds are
 * the shared checks run: a negative tip and a tip with more fraction digits than the currency
 * allows. A bound error therefore takes precedence over both.
 */
package io.mpos.shared.transactionprovider.processparameters.steps.tipping

import io.mpos.shared.CommonResult
import io.mpos.shared.transactionprovider.processparameters.steps.tipping.TippingValidationError.BELOW_MIN_TIP
import io.mpos.shared.transactionprovider.processparameters.steps.tipping.TippingValidationError.MAX_TIP_EXCEEDED
import io.mpos.shared.transactionprovider.processparameters.steps.tipping.TippingValidationError.TIP_IS_NEGATIVE
import io.mpos.shared.transactionprovider.processparameters.steps.tipping.TippingValidationError.TIP_SCALE_EXCEEDS_CURRENCY_SCALE
import io.mpos.shared.transactions.CurrencyWrapper
import io.mpos.shared.transactions.transactionAmount
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters
import io.mpos.transactions.parameters.TransactionParameters

import java.math.BigDecimal

object TippingValidatorImpl : TippingValidator {

    override fun validate(tip: BigDecimal, parameters: TippingParameters, transactionParameters: TransactionParameters): CommonResult<Unit, TippingValidationError> {
        // The currency's exponent is used as the maximum number of fraction digits a tip may have.
        val currency = CurrencyWrapper(transactionParameters.currency)
        val currencyFractionDigits = currency.exponent

        // Each branch returns its Error immediately, and Success falls through to the shared
        // checks below. customParameters is checked by whichever overload matches its declared
        // type.
        when (parameters) {
            is TippingParameters.BasicTippingParameters.Normal -> when (val result = validate(parameters, transactionParameters, tip)) {
                is CommonResult.Success -> { }
                is CommonResult.Error -> return result
            }
            is TippingParameters.BasicTippingParameters.Total -> when (val result = validate(parameters, transactionParameters, tip)) {
                is CommonResult.Success -> { }
                is CommonResult.Error -> return result
            }
            is TippingParameters.Percentage -> when (val result = validate(parameters, transactionParameters, tip)) {
                is CommonResult.Success -> { }
                is CommonResult.Error -> return result
            }
            is TippingParameters.PercentageChoice -> when(val result = validate(parameters.customParameters, transactionParameters, tip)) {
                is CommonResult.Success -> { }
                is CommonResult.Error -> return result
            }
            is TippingParameters.Fixed -> { }
        }

        // Reached by a negative tip only after the bound check passed, as with Fixed or Normal.
        // For Total, a negative tip is already reported as BELOW_MIN_TIP.
        if (tip < BigDecimal.ZERO) {
            return CommonResult.Error(TIP_IS_NEGATIVE)
        }

        // Scale is compared as written, not by value. With 2 fraction digits, 1.50 passes, but
        // 1.500 fails even though it is equal in value.
        if (tip.scale() > currencyFractionDigits) {
            return CommonResult.Error(TIP_SCALE_EXCEEDS_CURRENCY_SCALE)
        }

        return CommonResult.Success(Unit)
    }

    private fun validate(parameters: TippingParameters.Percentage, transactionParameters: TransactionParameters, tip: BigDecimal): CommonResult<Unit, TippingValidationError> {
        // Requires the amount to be set; a null amount throws NullPointerException here.
        val transactionAmount = transactionParameters.amount!!

        // The bounds are not rounded. For example, 45.50 with 10% to 20% gives 4.5500 to 9.1000.
        // The comparisons below use compareTo, so a tip of 4.55 passes despite the different
        // scale.
        val minTipAmount = transactionAmount * parameters.minPercentage.divide(BigDecimal(100))
        val maxTipAmount = transactionAmount * parameters.maxPercentage.divide(BigDecimal(100))

        return when {
            tip < minTipAmount -> CommonResult.Error(BELOW_MIN_TIP)
            tip > maxTipAmount -> CommonResult.Error(MAX_TIP_EXCEEDED)
            else -> CommonResult.Success(Unit)
        }
    }

    /**
     * The only minimum for Total is zero, and a negative tip is reported as BELOW_MIN_TIP. A null
     * maximum means there is no upper bound.
     */
    private fun validate(parameters: TippingParameters.BasicTippingParameters.Total, transactionParameters: TransactionParameters, tip: BigDecimal): CommonResult<Unit, TippingValidationError> {
        // Unlike getMaxTipAmountForDisplay, this maximum is not truncated, so a tip is compared
        // against the exact computed limit.
        val maxTipAmount = parameters.getMaxTipAmount(transactionParameters.transactionAmount)

        if (tip < BigDecimal.ZERO) {
            return CommonResult.Error(BELOW_MIN_TIP)
        }

        if (maxTipAmount != null && tip > maxTipAmount) {
            return CommonResult.Error(MAX_TIP_EXCEEDED)
        }

        return CommonResult.Success(Unit)

    }

    /**
     * Checks only the upper bound. A negative tip passes here and is caught by the TIP_IS_NEGATIVE
     * check in the public validate.
     */
    private fun validate(parameters: TippingParameters.BasicTippingParameters.Normal, transactionParameters: TransactionParameters, tip: BigDecimal): CommonResult<Unit, TippingValidationError> {
        val maxTipAmount = parameters.getMaxTipAmount(transactionParameters.transactionAmount)

        if (maxTipAmount != null && tip > maxTipAmount) {
            return CommonResult.Error(MAX_TIP_EXCEEDED)
        }

        return CommonResult.Success(Unit)

    }


}
