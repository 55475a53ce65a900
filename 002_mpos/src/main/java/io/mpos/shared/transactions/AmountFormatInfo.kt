/*
 * Pairs a formatted amount with a currency symbol and the side it sits on, read from locale
 * formatting; toString joins them.
 */
package io.mpos.shared.transactions

import java.math.BigDecimal
import java.text.NumberFormat

data class AmountFormatInfo(val amount: String, val currencySymbol: String, val currencyFormatSide: CurrencyFormatSide) {

    override fun toString(): String {
        // Joins without a separator, so spacing must come from the amount or the symbol.
        return when (currencyFormatSide) {
            CurrencyFormatSide.LEFT -> currencySymbol + amount
            CurrencyFormatSide.RIGHT -> amount + currencySymbol
        }
    }
}

internal fun CurrencyWrapper.getFormatInfo(amount: BigDecimal): AmountFormatInfo{
    val javaCurrency = java.util.Currency.getInstance(this.isoCode)
    val numberFormat = NumberFormat.getCurrencyInstance(this.locale)
    numberFormat.currency = javaCurrency

    val positiveSample = numberFormat.format(0.00)

    val currencySymbol = javaCurrency.getSymbol(this.locale)
    var amountString = formatAmount(amount)
    // Formatting zero decides the side: a sample like "0,00 €" starts with '0', giving RIGHT; any
    // other first character gives LEFT.
    return AmountFormatInfo(amountString, currencySymbol, if (positiveSample.startsWith('0')) CurrencyFormatSide.RIGHT else CurrencyFormatSide.LEFT)

}

internal fun BigDecimal.getFormatInfo(currency: io.mpos.transactions.Currency): AmountFormatInfo {
    return CurrencyWrapper(currency).getFormatInfo(this)
}
