/*
 * Computes three tip suggestions once, at construction, from a percentage choice. Each percentage
 * goes to TippingUtils with the original amount and the currency's exponent, and each resulting
 * tip is formatted through the same CurrencyWrapper. Every value is a read-only property, so a
 * changed amount needs a new instance.
 */
package io.mpos.transactionprovider.processparameters.steps.tipping

import io.mpos.shared.transactionprovider.processparameters.steps.tipping.TippingUtils
import io.mpos.shared.transactions.CurrencyWrapper
import io.mpos.transactions.Currency
import java.math.BigDecimal

internal class PercentageTippingOptions(tippingParameters: TippingParameters.PercentageChoice, originalAmount: BigDecimal, currency: Currency) {

    private val currencyWrapper = CurrencyWrapper(currency)
    /**
     * The currency's exponent is passed to TippingUtils as the digit count for each tip.
     */
    private val fractionDigits = currencyWrapper.exponent

    val percentage1 = tippingParameters.percentage1
    val percentage2 = tippingParameters.percentage2
    val percentage3 = tippingParameters.percentage3

    val tip1 = TippingUtils.tipAmountForPercentage(originalAmount, percentage1, fractionDigits)
    val tip2 = TippingUtils.tipAmountForPercentage(originalAmount, percentage2, fractionDigits)
    val tip3 = TippingUtils.tipAmountForPercentage(originalAmount, percentage3, fractionDigits)

    val tip1String = currencyWrapper.formatAmount(tip1)
    val tip2String = currencyWrapper.formatAmount(tip2)
    val tip3String = currencyWrapper.formatAmount(tip3)
}
