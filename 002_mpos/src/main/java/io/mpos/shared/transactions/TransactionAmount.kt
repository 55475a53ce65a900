/*
 * Extensions that derive TransactionAmount values: a percentage share rounded to the currency's
 * exponent, that exponent as fraction digits, and amounts built from a Transaction or
 * TransactionParameters.
 */
package io.mpos.shared.transactions

import io.mpos.transactions.Transaction
import io.mpos.transactions.parameters.TransactionParameters

import java.math.BigDecimal
import java.math.RoundingMode

fun TransactionAmount.percentageOfAmount(percentage: BigDecimal) : TransactionAmount {
    // With exponent 2, 47.35 times 15 is 710.25, divided by 100 gives 7.1025, and DOWN truncates
    // it to 7.10; copy keeps the currency and replaces only the amount.
    val tipAmount = amount.multiply(percentage).divide(BigDecimal(100), CurrencyWrapper(this.currency).exponent, RoundingMode.DOWN)
    return this.copy(amount = tipAmount)
}

val TransactionAmount.fractionDigits : Int
    get() = CurrencyWrapper(currency).exponent

val Transaction.transactionAmount : TransactionAmount
    get() = TransactionAmount(amount, currency)

val TransactionParameters.transactionAmount : TransactionAmount
    get() = TransactionAmount(amount, currency)
