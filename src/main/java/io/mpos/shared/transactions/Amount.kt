package io.mpos.shared.transactions

import io.mpos.platform.currency.Currency
import io.mpos.shared.core.DecimalNumber

/**
 * asNumber throws NumberFormatException if the digits string is empty or exceeds Long range.
 */
data class Amount(val value: DecimalNumber, val currency: Currency) {
    /**
     * Returns the amount formatted for display.
     */
    fun forDisplay(): String = currency.formatAmountAndCurrency(value)

    /**
     * Returns the amount's digits as a number.
     */
    fun asNumber(): Long = currency.formatAmountOnlyDigits(value).toLong()
}
