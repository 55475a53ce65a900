package io.mpos.platform.currency

import io.mpos.shared.core.DecimalNumber

/**
 * Helper class to convert [Currency] objects into a string representation.
 */
interface CurrencyHelper {

    /**
     * Numeric currency code according to ISO 4217.
     */
    val isoNumber: Int

    /** The exponent (numbers of digits following the decimal point). */
    val exponent: Int

    /** Format the given amount as digits only (without decimal point or currency). */
    fun formatAmountOnlyDigits(amount: DecimalNumber): String

    /** Return a string representation of the given amount including the currency code. */
    fun formatAmountAndCurrency(amount: DecimalNumber): String

}
