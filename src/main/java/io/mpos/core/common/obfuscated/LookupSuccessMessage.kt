/*
 * Gives the fixed log text for a successful transaction lookup. Both methods and invoke ignore the
 * transaction and return the same string.
 */
package io.mpos.core.common.obfuscated

import io.mpos.transactions.Transaction

object LookupSuccessMessage : (Transaction) -> String {
    fun describe(transaction: Transaction): String =
        "lookup transaction successful, continuing with successful flow"

    fun successMessage(transaction: Transaction): String =
        "lookup transaction successful, continuing with successful flow"

    override fun invoke(transaction: Transaction): String = successMessage(transaction)
}
