/*
 * Works out the three tip options of a percentage-choice setup for one base amount and currency.
 * Each percentage is turned into a tip amount by TippingUtils, using the currency's exponent as
 * the fraction digit count, and then formatted for display by the same CurrencyWrapper.
 */
package io.mpos.transactionprovider.processparameters.steps.tipping

import io.mpos.shared.transactionprovider.processparameters.steps.tipping.TippingUtils
import io.mpos.shared.transactions.CurrencyWrapper
import io.mpos.transactions.Currency
import java.math.BigDecimal

class PercentageTippingOptions(tippingParameters: TippingParameters.PercentageChoice, originalAmount: BigDecimal, currency: Currency) {

    private val currencyWrapper = CurrencyWrapper(currency)
    /**
     * Passed to TippingUtils as the number of fraction digits for each tip amount.
     */
    private val fractionDigits = currencyWrapper.exponent

    val percentage1: BigDecimal
    val percentage2: BigDecimal
    val percentage3: BigDecimal

    val tip1: BigDecimal
    val tip2: BigDecimal
    val tip3: BigDecimal

    val tip1String: String
    val tip2String: String
    val tip3String: String

    /**
     * Every value is a val fixed here once, so a new base amount or currency needs a new instance.
     * The tipN and tipNString fields are built from the same percentageN, so each index stays in
     * step.
     */
    init {
        this.percentage1 = tippingParameters.percentage1
        this.percentage2 = tippingParameters.percentage2
        this.percentage3 = tippingParameters.percentage3

        this.tip1 = TippingUtils.tipAmountForPercentage(originalAmount, percentage1, fractionDigits)
        this.tip2 = TippingUtils.tipAmountForPercentage(originalAmount, percentage2, fractionDigits)
        this.tip3 = TippingUtils.tipAmountForPercentage(originalAmount, percentage3, fractionDigits)

        this.tip1String = currencyWrapper.formatAmount(tip1)
        this.tip2String = currencyWrapper.formatAmount(tip2)
        this.tip3String = currencyWrapper.formatAmount(tip3)
    }

}
