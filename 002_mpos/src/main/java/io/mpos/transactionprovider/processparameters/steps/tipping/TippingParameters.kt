/*
 * Validates a basic tipping parameter set in place, returning nothing on success and throwing
 * MposRuntimeException with PARAMETER_INVALID at the first failed rule. The max tip is checked
 * first, then the suggested tip, then the two digit counts.
 */
package io.mpos.transactionprovider.processparameters.steps.tipping

import io.mpos.errors.ErrorType
import io.mpos.errors.MposRuntimeException
import io.mpos.shared.transactionprovider.processparameters.steps.tipping.AmountOrPercentage
import java.math.BigDecimal

internal fun TippingParameters.BasicTippingParameters.verifyProperties() {
    requireGreaterEqualsZero(this.maxTip, "maxTip")
    requireGreaterEqualsZero(this.suggestedTip, "suggestedTipAmount")
    // Null counts are skipped, and integerDigits of 0 throws while fractionDigits of 0 passes.
    integerDigits?.let {
        if (it <= 0) {
            throw MposRuntimeException(ErrorType.PARAMETER_INVALID, "integerDigits should be greater than zero")
        }
    }
    fractionDigits?.let {
        if (it < 0) {
            throw MposRuntimeException(ErrorType.PARAMETER_INVALID, "fractionDigits should not be negative")
        }
    }
}

/**
 * BigDecimal comparison ignores scale, so 0.00 passes and -0.01 throws, for amounts and
 * percentages alike, while null means the value is unset.
 */
private fun requireGreaterEqualsZero(amountOrPercentage: AmountOrPercentage?, name: String) {
    when (amountOrPercentage) {
        is AmountOrPercentage.Amount -> {
            if (amountOrPercentage.amount < BigDecimal.ZERO) {
                throw MposRuntimeException(ErrorType.PARAMETER_INVALID, "$name should not be negative")
            }
        }
        is AmountOrPercentage.Percentage -> {
            if (amountOrPercentage.percentage < BigDecimal.ZERO) {
                throw MposRuntimeException(ErrorType.PARAMETER_INVALID, "$name should not be negative")
            }
        }
        null -> {}
    }
}
