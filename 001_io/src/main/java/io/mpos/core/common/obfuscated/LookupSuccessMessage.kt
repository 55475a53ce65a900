package io.mpos.core.common.obfuscated

import io.mpos.transactions.Transaction

object LookupSuccessMessage {
    /**
     * Ignores its argument. It takes a Transaction only to fit the successMessage reference.
     */
    fun describe(transaction: Transaction): String =
        "lookup transaction successful, continuing with successful flow"
}
