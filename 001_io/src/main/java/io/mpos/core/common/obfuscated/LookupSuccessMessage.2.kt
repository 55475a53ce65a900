package io.mpos.core.common.obfuscated

import io.mpos.transactions.Transaction

/**
 * Always the same text, whatever the transaction; it is passed as successMessageBuilder.
 */
internal object LookupSuccessMessage : (Transaction) -> String {
    fun successMessage(transaction: Transaction): String =
        "lookup transaction successful, continuing with successful flow"

    override fun invoke(transaction: Transaction): String = successMessage(transaction)
}
