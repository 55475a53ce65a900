/*
 * Suspending hook that caches a transaction's receipt for a print process.
 */
package io.mpos.core.common.obfuscated

internal interface ReceiptLoader {
    suspend fun cacheReceipt(
        transactionId: TransactionId,
        receiptType: ReceiptType,
        processId: ProcessId,
        isDuplicate: Boolean,
    )
}
