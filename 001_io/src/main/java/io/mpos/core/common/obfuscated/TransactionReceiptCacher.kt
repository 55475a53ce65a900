package io.mpos.core.common.obfuscated

import io.mpos.cache.MemoryCache
import io.mpos.core.common.obfuscated.PrintingFeature2.PrintingException
import io.mpos.errors.MposError
import io.mpos.provider.listener.TransactionLookupWithTransactionIdentifierListener
import io.mpos.shared.provider.AbstractProvider
import io.mpos.transactions.Transaction
import io.mpos.transactions.receipts.BackendReceiptLayout
import io.mpos.transactions.receipts.PrintLayout
import io.mpos.transactions.receipts.Receipt
import io.mpos.transactions.receipts.ReceiptLineItemKey
import io.mpos.transactions.receipts.SimpleReceipt
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * Fetches a transaction's receipt and stores it, with a layout built from it, in the two caches
 * under the message id, so that later print steps can read them.
 */
internal class TransactionReceiptCacher(
    private val provider: AbstractProvider,
    private val receiptLayoutMemCache: MemoryCache<String, PrintLayout>,
    private val receiptMemCache: MemoryCache<String, Receipt>
) : ReceiptPrinter {
    /**
     * Suspends until the lookup listener resumes it. A failed lookup is raised to the caller as
     * PrintingException.
     */
    override suspend fun printReceipt(
        transactionIdentifier: String,
        receiptType: ReceiptType,
        messageId: String,
        printDuplicateLabel: Boolean
    ) = suspendCoroutine { cont ->
        provider.addTransactionLookupWithTransactionIdentifierListener(
            ReceiptLookupListener(
                cont,
                receiptType,
                messageId,
                printDuplicateLabel
            )
        )
        provider.lookupTransactionWithTransactionIdentifier(transactionIdentifier)
    }

    // Adds a localized "duplicate" line to the receipt unless it already carries one.
    private fun addDuplicateLabel(
        receipt: Receipt,
        printDuplicateLabel: Boolean
    ) {
        // Only a DefaultReceipt gets the label; any other receipt is left unchanged.
        if (printDuplicateLabel && receipt is DefaultReceipt) {
            // Skipped when a label is already present, so printing again does not add a second
            // one.
            if (receipt.getReceiptLineItem(ReceiptLineItemKey.DUPLICATE) == null) {
                val lineItemFactory =
                    ReceiptLineItemFactory(provider.locale, provider.receiptLocalization)
                receipt.addLineItem(
                    lineItemFactory.createLocalizedLineItem(
                        ReceiptLineItemKey.DUPLICATE,
                        ReceiptLineItemKey.DUPLICATE.name
                    )
                )
            }
        }
    }

    inner class ReceiptLookupListener(
        private val continuation: Continuation<Unit>,
        private val receiptType: ReceiptType,
        private val processId: String,
        private val printDuplicateLabel: Boolean
    ) : TransactionLookupWithTransactionIdentifierListener {
        override fun onTransactionLookupWithTransactionIdentifierSuccess(
            identifier: String,
            transaction: Transaction
        ) {
            // Unregisters first so this one-shot listener does not handle later lookups; resuming
            // its continuation a second time would throw.
            provider.removeTransactionLookupWithTransactionIdentifierListener(this)

            val receipt: Receipt = when (receiptType) {
                ReceiptType.CUSTOMER -> transaction.customerReceipt
                ReceiptType.MERCHANT -> transaction.merchantReceipt
            }

            addDuplicateLabel(receipt, printDuplicateLabel)

            // Keyed by the message id rather than the transaction identifier, so each print
            // request gets its own entry.
            receiptMemCache.put(processId, receipt)

            receiptLayoutMemCache.put(processId, BackendReceiptLayout(receipt as SimpleReceipt))
            // Resumed only after both puts, so the caller always finds both caches filled.
            continuation.resume(Unit)
        }

        override fun onTransactionLookupWithTransactionIdentifierFailure(
            identifier: String?,
            error: MposError
        ) {
            provider.removeTransactionLookupWithTransactionIdentifierListener(this)
            continuation.resumeWithException(PrintingException(error))
        }
    }
}
