/*
 * Holds a transaction's amount and its type, Purchase or Refund; withNewAmount builds a new
 * instance with the same type.
 */
package io.mpos.accessories.ingenico.datamodels

import io.mpos.shared.transactions.Amount

data class TransactionInfo(
        val amount: Amount,
        val type: Type) {

    fun withNewAmount(newAmount: Amount): TransactionInfo {
        return TransactionInfo(newAmount, type)
    }

    enum class Type { Purchase, Refund }
}
