/*
 * Extension helpers for tipping amounts. They derive the maximum tip and a default input amount
 * from a transaction amount, and they truncate fraction digits toward zero. They also sum the tax
 * amounts stored in metadata. Display and default values pass through limitScale with the
 * parameters' fractionDigits, so a null fractionDigits leaves them unrounded.
 */
@file:JvmName("TippingUtilsKt")

package io.mpos.shared.transactionprovider.processparameters.steps.tipping

import io.mpos.network.impl.schema.TransactionMetadataKeys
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

fun TippingParameters.BasicTippingParameters.getDefaultInputAmount(transactionAmount: TransactionAmount, taxAmount: BigDecimal = BigDecimal.ZERO): BigDecimal? {
    // Tax is removed first, so the suggested tip is based on the pre-tax amount. For Total, the
    // full amount including tax is added back afterwards, so the result is the total to pay rather
    // than the tip.
    val transactionAmountOfTaxForCalculation = TransactionAmount(transactionAmount.amount.subtract(taxAmount), transactionAmount.currency)
    return when (this) {
        is TippingParameters.BasicTippingParameters.Normal -> suggestedTip?.getAmount(transactionAmountOfTaxForCalculation)
        is TippingParameters.BasicTippingParameters.Total -> suggestedTip?.getAmount(transactionAmountOfTaxForCalculation)?.add(transactionAmount.amount)
    }?.limitScale(fractionDigits)
}

/**
 * Only truncates when there are too many fraction digits. For example, 6.825 with scale 2 becomes
 * 6.82, while 6.8 stays 6.8 and is not padded to 6.80.
 */
fun BigDecimal.limitScale(scale: Int?): BigDecimal {
    return if (scale != null && this.scale() > scale) {
        this.setScale(scale, RoundingMode.DOWN)
    } else {
        this
    }
}

/**
 * Counts significant fraction digits. For example, 1.500 gives 1, and 1500 (stripped to 1.5E+3)
 * gives -3.
 */
fun BigDecimal.getFractionDigits(): Int = stripTrailingZeros().scale()

/**
 * A null map or a missing key counts as zero. A value that is not a number makes toBigDecimal
 * throw NumberFormatException.
 */
fun Map<String, String>?.calculateTotalTax(): BigDecimal {
    this ?: return 0.toBigDecimal()
    val global = this[TransactionMetadataKeys.TAX_AMOUNT.rawValue]?.toBigDecimal()
            ?: BigDecimal.ZERO
    val local = this[TransactionMetadataKeys.LOCAL_TAX_AMOUNT.rawValue]?.toBigDecimal()
            ?: BigDecimal.ZERO
    val national = this[TransactionMetadataKeys.NATIONAL_TAX_AMOUNT.rawValue]?.toBigDecimal()
            ?: BigDecimal.ZERO
    return global + local + national
}
