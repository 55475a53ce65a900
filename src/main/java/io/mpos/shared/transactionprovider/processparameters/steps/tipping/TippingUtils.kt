package io.mpos.shared.transactionprovider.processparameters.steps.tipping

import io.mpos.shared.transactions.CurrencyWrapper
import io.mpos.transactions.Currency
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale

object TippingUtils {

    /**
     * Divisor that turns a percentage value into a fraction
     */
    private val BIG_DECIMAL_100 = BigDecimal(100)

    /**
     * e.g.: a 1000 USD transaction amount, which has a fractionDigits of 2, could only have cent values (86 c, 60 c etc.) as tip.
     * A transaction in a currency with a fractionDigit of 0 could only have whole units as tip.
     *
     * @param transactionAmount, which is used to calculate tip amount
     * @param percentage is percentage value which is used to calculate tip
     * @param currency currency of the transactionAmount, will be used to get exponent needed for returned tipping amount
     * @param locale to get the currency instance
     *
     * @return the tip amount which is calculated by (percentage / 100) * transactionAmount and has the exponent (fractionDigit) of the supplied currency
     */
    fun tipAmountForPercentage(transactionAmount: BigDecimal, percentage: BigDecimal, currency: Currency, locale: Locale = Locale.getDefault()): BigDecimal {
        // This only resolves the currency exponent. Scaling and rounding happen in the overload
        // below.
        return tipAmountForPercentage(transactionAmount, percentage, CurrencyWrapper(currency, locale).exponent)
    }

    /**
     * Example: 1000.00 × (15/100) = 150.0000 becomes 150.00 with fractionDigits 2. For 33.33 ×
     * 0.15 = 4.9995, DOWN truncates toward zero, giving 4.99 rather than 5.00.
     */
    fun tipAmountForPercentage(transactionAmount: BigDecimal, percentage: BigDecimal, fractionDigits: Int): BigDecimal {
        // Dividing by 100 always terminates, so divide without a MathContext cannot throw here.
        return transactionAmount.multiply(percentage.divide(BIG_DECIMAL_100))
            .setScale(
                fractionDigits,
                RoundingMode.DOWN
            )
    }
}
