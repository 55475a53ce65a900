/*
 * Suspending commands to connect, disconnect or cancel connecting an accessory, and to print a
 * transaction's receipt.
 */
package io.mpos.core.common.obfuscated

internal interface AccessoryCommands {
    suspend fun connect(accessoryIdentifier: String)
    suspend fun disconnect(accessoryIdentifier: String)

    suspend fun cancelConnect()

    suspend fun printReceipt(transactionIdentifier: String)
}
