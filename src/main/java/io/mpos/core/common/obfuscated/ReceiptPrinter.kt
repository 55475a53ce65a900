/*
 * Suspending contract for printing a transaction's receipt, possibly as a duplicate.
 */
package io.mpos.core.common.obfuscated

internal interface ReceiptPrinter {
    suspend fun printReceipt(
        transactionId: String,
        receiptType: ReceiptType,
        processId: String,
        isDuplicate: Boolean
    )
}
