/*
 * Holds a formatted amount, its currency symbol and the side the symbol goes on; toString joins
 * them with no space.
 */
package io.mpos.shared.transactions

data class AmountFormatInfo(
    val amount: String,
    val currencySymbol: String,
    val currencyFormatSide: CurrencyFormatSide,
) {
    override fun toString(): String =
        when (currencyFormatSide) {
            CurrencyFormatSide.LEFT -> "$currencySymbol$amount"
            CurrencyFormatSide.RIGHT -> "$amount$currencySymbol"
        }
}
