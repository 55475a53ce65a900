package io.mpos.ingenico.wrappers.currency

import io.mpos.platform.currency.Currency
import io.mpos.platform.currency.CurrencyHelper
import io.mpos.shared.core.DecimalNumber
import io.mpos.shared.core.toBigDecimal
import io.mpos.shared.transactions.CurrencyWrapper

/**
 * Gives the Ingenico library the currency data and formatting of the SDK's currency metadata.
 */
class TransactionCurrencyAdapter(private val currency: CurrencyWrapper) : CurrencyHelper {
    override val isoNumber: Int
        get() = currency.isoNumber

    override val exponent: Int
        get() = currency.exponent

    override fun formatAmountOnlyDigits(amount: DecimalNumber): String =
        currency.formatAmountOnlyDigits(amount.toBigDecimal())

    override fun formatAmountAndCurrency(amount: DecimalNumber): String =
        currency.formatAmountAndCurrency(amount.toBigDecimal())
}

/**
 * The SDK currency of the same ISO code.
 */
fun Currency.toSdk(): io.mpos.transactions.Currency = io.mpos.transactions.Currency.valueOf(name)
