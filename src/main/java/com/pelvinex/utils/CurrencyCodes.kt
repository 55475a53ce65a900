@file:JvmName("CurrencyCodes")

package com.pelvinex.utils

import java.util.Currency

private fun currencyOrNull(isoCode: String): Currency? =
    try {
        Currency.getInstance(isoCode)
    } catch (e: IllegalArgumentException) {
        null
    }

/**
 * ISO 4217 numeric code of an alphabetic code, e.g. "EUR" gives 978; 0 for an unknown code.
 */
fun isoNumberByIsoCode(isoCode: String): Int = currencyOrNull(isoCode)?.numericCode ?: 0

/**
 * ISO 4217 minor unit count of an alphabetic code, e.g. "EUR" gives 2 and "JPY" gives 0; null for
 * an unknown code or one without minor unit.
 */
fun exponentByIsoCode(isoCode: String): Int? = currencyOrNull(isoCode)?.defaultFractionDigits?.takeIf { it >= 0 }
