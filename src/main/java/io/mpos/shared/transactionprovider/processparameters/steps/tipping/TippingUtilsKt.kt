/*
 * Extension helpers that work out the maximum tip and the suggested starting input from tipping
 * parameters for a given transaction. Each value is resolved through AmountOrPercentage.getAmount,
 * and the display and default values are then trimmed to the parameters' fractionDigits. JvmName
 * keeps the Java class name as TippingUtilsKt.
 */
@file:JvmName("TippingUtilsKt")

package io.mpos.shared.transactionprovider.processparameters.steps.tipping

import io.mpos.shared.transactions.TransactionAmount
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters
import java.math.BigDecimal
import java.math.RoundingMode

fun TippingParameters.BasicTippingParameters.getMaxTipAmount(transactionAmount: TransactionAmount): BigDecimal? {
    return maxTip?.getAmount(transactionAmount)
}

fun TippingParameters.BasicTippingParameters.getMaxTipAmountForDisplay(transactionAmount: TransactionAmount): BigDecimal? {
    return getMaxTipAmount(transactionAmount)?.limitScale(fractionDigits)
}

/**
 * For Total parameters the suggested tip is added to the transaction amount, so the default input
 * is the full total. Either case is null when suggestedTip is null.
 */
fun TippingParameters.BasicTippingParameters.getDefaultInputAmount(transactionAmount: TransactionAmount): BigDecimal? {
    return when (this) {
        is TippingParameters.BasicTippingParameters.Normal -> suggestedTip?.getAmount(transactionAmount)
        is TippingParameters.BasicTippingParameters.Total -> suggestedTip?.getAmount(transactionAmount)?.add(transactionAmount.amount)
    }?.limitScale(fractionDigits)
}

/**
 * Only cuts digits and never pads: 1.239 with scale 2 gives 1.23 (RoundingMode.DOWN), while 1.2 or
 * a null scale is returned unchanged.
 */
fun BigDecimal.limitScale(scale: Int?): BigDecimal = if(scale != null && this.scale() > scale) setScale(scale, RoundingMode.DOWN) else this

/**
 * Trailing zeros are ignored, so 1.50 gives 1, and 100 becomes 1E+2, giving -2.
 */
val BigDecimal.fractionDigits: Int
get() = stripTrailingZeros().scale()
