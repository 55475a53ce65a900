/*
 * Models transaction stages as values, each in-progress stage (registering, executing, finalizing,
 * voiding) paired with a completed one. Since the class extends TransactionCommand, these states
 * can go wherever a transaction command is accepted. Registering knows only the client-side id,
 * while every later state carries the transaction id.
 */
package io.mpos.core.common.obfuscated

import io.mpos.transactions.TransactionStatusDetailsCodes

internal sealed class TransactionState2 : TransactionCommand() {
    /**
     * Private constructor properties still take part in the generated equals, hashCode and
     * toString, but cannot be read from outside.
     */
    data class TransactionRegistering(private val clientTransactionId: String) : TransactionState2()
    data class TransactionRegistered(val clientTransactionId: String, val transactionId: String) : TransactionState2()
    data class TransactionExecuting(private val accessoryId: String, private val transactionId: String) : TransactionState2()
    data class TransactionExecuted(private val accessoryId: String, private val transactionId: String) : TransactionState2()
    data class TransactionFinalizing(private val accessoryId: String, private val transactionId: String) : TransactionState2()
    data class TransactionFinalized(private val accessoryId: String, private val transactionId: String) : TransactionState2()
    data class TransactionVoiding(private val accessoryId: String, private val transactionId: String) : TransactionState2()
    /**
     * Only the voided state records a reason, as a status-details code.
     */
    data class TransactionVoided(private val accessoryId: String, private val transactionId: String, val reason: TransactionStatusDetailsCodes) : TransactionState2()
}
