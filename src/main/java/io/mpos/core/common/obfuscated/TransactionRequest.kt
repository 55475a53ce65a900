/*
 * Models transaction lifecycle requests as a sealed hierarchy: every subtype supplies merchantId
 * and providerMode through the abstract properties, so callers can read them without checking
 * which request they hold.
 */
package io.mpos.core.common.obfuscated

import io.mpos.provider.ProviderMode
import io.mpos.transactions.TransactionStatusDetailsCodes

internal sealed class TransactionRequest {
    abstract val merchantId: String
    abstract val providerMode: ProviderMode

    data class RegisterTransaction(
        override val merchantId: String,
        override val providerMode: ProviderMode,
        val accessoryId: String,
        val clientTransactionId: String,
        val amount: String,
        val autoCapture: Boolean,
        val currency: String,
        val subject: String
    ) : TransactionRequest()

    /**
     * Besides the transaction id, a void also carries its reason as a
     * TransactionStatusDetailsCodes value.
     */
    data class VoidTransaction(
        override val merchantId: String,
        override val providerMode: ProviderMode,
        val accessoryId: String,
        val transactionId: String,
        val voidReason: TransactionStatusDetailsCodes,
    ) : TransactionRequest()

    /**
     * FinalizeTransaction and ExecuteTransaction hold the same fields, so only their type
     * distinguishes them; data-class equality checks the class, so the two never compare equal.
     */
    data class FinalizeTransaction(
        override val merchantId: String,
        override val providerMode: ProviderMode,
        val accessoryId: String,
        val transactionId: String,
    ) : TransactionRequest()

    data class ExecuteTransaction(
        override val merchantId: String,
        override val providerMode: ProviderMode,
        val accessoryId: String,
        val transactionId: String,
    ) : TransactionRequest()
}
