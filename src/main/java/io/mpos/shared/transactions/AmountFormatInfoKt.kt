/*
 * Builds an AmountFormatInfo, taking the symbol side from the locale's own currency format. The
 * BigDecimal extension wraps the currency and delegates.
 */
@file:JvmName("AmountFormatInfoKt")

package io.mpos.shared.transactions

import java.math.BigDecimal
import java.text.NumberFormat
import java.util.Currency

fun CurrencyWrapper.getFormatInfo(amount: BigDecimal): AmountFormatInfo {
    val javaCurrency = Currency.getInstance(isoCode)
    val currencyInstance = NumberFormat.getCurrencyInstance(locale)
    currencyInstance.currency = javaCurrency
    // Formats zero with the locale's pattern. A result that starts with '0' means the symbol
    // follows the number; anything else puts the symbol on the left.
    val currencyToCheck = currencyInstance.format(0.0)
    val currencySymbol = javaCurrency.getSymbol(locale)
    return AmountFormatInfo(
        formatAmount(amount),
        currencySymbol,
        if (currencyToCheck.startsWith('0')) CurrencyFormatSide.RIGHT else CurrencyFormatSide.LEFT
    )
}

fun BigDecimal.getFormatInfo(currency: io.mpos.transactions.Currency): AmountFormatInfo {
    return CurrencyWrapper(currency).getFormatInfo(this)
}
