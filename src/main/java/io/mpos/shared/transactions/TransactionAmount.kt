/*
 * Pairs an amount with its currency, builds that pair from transactions and their parameters, and
 * takes each currency's fraction digits from CurrencyWrapper metadata.
 */
package io.mpos.shared.transactions

import io.mpos.transactions.Currency
import io.mpos.transactions.Transaction
import io.mpos.transactions.parameters.TransactionParameters
import java.math.BigDecimal
import java.math.RoundingMode

data class TransactionAmount(val amount: BigDecimal, val currency: Currency)

/* extension functions for TransactionAmount */

// the result is rounded down to the fraction digits of the currency
fun TransactionAmount.percentageOfAmount(percentage: BigDecimal): TransactionAmount {
  /**
   * Example: 0.07 at 50 percent is 0.035, cut to 0.03 for a two-digit currency; a currency without
   * metadata throws.
   */
  return copy(amount = this.amount.multiply(percentage).divide(BigDecimal(100), CurrencyWrapper(currency).exponent, RoundingMode.DOWN))
}

val TransactionAmount.fractionDigits: Int
  get() = CurrencyWrapper(currency).exponent

val Transaction.transactionAmount: TransactionAmount
  get() = TransactionAmount(amount, currency)

val TransactionParameters.transactionAmount: TransactionAmount
  get() = TransactionAmount(amount, currency)
