/*
 * Holds a tip setting as either a fixed amount or a percentage of the transaction. getAmount turns
 * either case into a BigDecimal; the companion's extension properties wrap a bare BigDecimal in
 * one case or the other.
 */
package io.mpos.shared.transactionprovider.processparameters.steps.tipping

import io.mpos.shared.transactions.TransactionAmount
import io.mpos.shared.transactions.percentageOfAmount
import java.io.Serializable
import java.math.BigDecimal

sealed class AmountOrPercentage(): Serializable {
    data class Amount(
        val amount: BigDecimal
    ) : AmountOrPercentage() {
        /**
         * A fixed amount ignores originalAmount.
         */
        override fun getAmount(originalAmount: TransactionAmount): BigDecimal = amount
    }

    data class Percentage(
        val percentage: BigDecimal,
    ) : AmountOrPercentage() {
        /**
         * Works through percentageOfAmount and keeps only the amount it returns.
         */
        override fun getAmount(originalAmount: TransactionAmount): BigDecimal = originalAmount.percentageOfAmount(percentage).amount
    }

    abstract fun getAmount(originalAmount: TransactionAmount): BigDecimal

    companion object {
        /**
         * For example, BigDecimal("5").asAmount gives Amount(5).
         */
        val BigDecimal.asAmount: Amount
            get() = Amount(this)

        val BigDecimal.asPercentage: Percentage
            get() = Percentage(this)
    }
}
