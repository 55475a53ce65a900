/*
 * Computes a tip as a percentage of a transaction amount, truncated toward zero to the currency's
 * fraction digits. The Currency overload looks up that digit count and passes it to the Int
 * overload.
 */
package io.mpos.shared.transactionprovider.processparameters.steps.tipping

import io.mpos.shared.transactions.CurrencyWrapper
import io.mpos.transactions.Currency
import io.mpos.utils.localeForDigitFormatting

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale

object TippingUtils {

    private val BIG_DECIMAL_100 = BigDecimal(100)

    fun tipAmountForPercentage(transactionAmount: BigDecimal, percentage: BigDecimal, currency: Currency, locale: Locale = Locale.getDefault().localeForDigitFormatting()): BigDecimal {
        return tipAmountForPercentage(transactionAmount, percentage, CurrencyWrapper(currency, locale).exponent)
    }

    /**
     * Example: 45.50 at 15% gives 45.50 × 0.15 = 6.8250, which with 2 fraction digits becomes
     * 6.82.
     */
    fun tipAmountForPercentage(transactionAmount: BigDecimal, percentage: BigDecimal, fractionDigits: Int): BigDecimal {
        return transactionAmount
                .multiply(percentage.divide(BIG_DECIMAL_100)).setScale(fractionDigits, RoundingMode.DOWN)
    }

}
