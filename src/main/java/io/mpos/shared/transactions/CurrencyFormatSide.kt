/*
 * Selects whether AmountFormatInfo.toString puts the currency symbol before or after the amount.
 */
package io.mpos.shared.transactions

enum class CurrencyFormatSide {
    LEFT, RIGHT
}
