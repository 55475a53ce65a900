/*
 * Looks up a transaction's receipt through the provider's callback-based lookup. It stores that
 * receipt, and a layout built from it, in the shared memory caches under the message id, where
 * later steps can read them. printReceipt suspends until a one-shot listener resumes it, either
 * normally with the chosen customer or merchant receipt cached, or with a PrintingException when
 * the lookup fails or that receipt is absent. The listener removes itself on the first result that
 * matches its identifier.
 */
package io.mpos.core.common.obfuscated

import io.mpos.cache.MemoryCache
import io.mpos.core.common.obfuscated.PrintingFeature2.PrintingException
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.provider.listener.TransactionLookupWithTransactionIdentifierListener
import io.mpos.shared.errors.DefaultMposError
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

internal class TransactionReceiptCacher(
    private val provider: AbstractProvider,
    private val receiptLayoutMemCache: MemoryCache<String, PrintLayout>,
    private val receiptMemCache: MemoryCache<String, Receipt>
) : ReceiptPrinter {
    /**
     * The coroutine resumes only from the listener callbacks, so a lookup that never reports back
     * leaves the caller suspended.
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
            ).apply { expectedIdentifier = transactionIdentifier }
        )
        // The lookup starts only after the listener is attached, so the result has a receiver when
        // it arrives.
        provider.lookupTransactionWithTransactionIdentifier(transactionIdentifier)
    }

    // Adds a localized "duplicate" line to the receipt unless it already carries one.
    private fun addDuplicateLabel(
        receipt: Receipt,
        printDuplicateLabel: Boolean
    ) {
        // Only DefaultReceipt can take extra lines; other Receipt types stay unchanged even when
        // the label is requested.
        if (printDuplicateLabel && receipt is DefaultReceipt) {
            if (receipt.getReceiptLineItem(ReceiptLineItemKey.DUPLICATE) == null) {
                // The label text follows the provider's current locale and receipt localization.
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

    /**
     * Bridges the provider's listener callbacks to one suspended printReceipt call; processId is
     * the message id and serves as the key for both caches.
     */
    inner class ReceiptLookupListener(
        private val continuation: Continuation<Unit>,
        private val receiptType: ReceiptType,
        private val processId: String,
        private val printDuplicateLabel: Boolean
    ) : TransactionLookupWithTransactionIdentifierListener {
        // Identifier this listener waits for; results for other transactions are ignored.
        internal var expectedIdentifier: String? = null

        override fun onTransactionLookupWithTransactionIdentifierSuccess(
            identifier: String,
            transaction: Transaction
        ) {
            // A null expectedIdentifier accepts any success; otherwise results for other
            // transactions are skipped and the listener stays registered.
            if (expectedIdentifier != null && identifier != expectedIdentifier) return
            // Removing the listener before resuming stops a later callback from resuming the same
            // continuation again, which would throw IllegalStateException.
            provider.removeTransactionLookupWithTransactionIdentifierListener(this)

            val receipt: Receipt? = when (receiptType) {
                ReceiptType.CUSTOMER -> transaction.customerReceipt
                ReceiptType.MERCHANT -> transaction.merchantReceipt
            }
            // The lookup succeeded, but the selected receipt is missing, so the caller gets a
            // TRANSACTION_ERROR.
            if (receipt == null) {
                continuation.resumeWithException(
                    PrintingException(DefaultMposError(ErrorType.TRANSACTION_ERROR, "Transaction has no $receiptType receipt"))
                )
                return
            }

            addDuplicateLabel(receipt, printDuplicateLabel)

            receiptMemCache.put(processId, receipt)

            // The layout wraps the same receipt object, so it includes any duplicate line added
            // just above.
            receiptLayoutMemCache.put(processId, BackendReceiptLayout(receipt as SimpleReceipt))
            continuation.resume(Unit)
        }

        override fun onTransactionLookupWithTransactionIdentifierFailure(
            identifier: String?,
            error: MposError
        ) {
            // A failure that carries no identifier is always accepted, because it cannot be
            // matched against the expected transaction.
            if (identifier != null && expectedIdentifier != null && identifier != expectedIdentifier) return
            provider.removeTransactionLookupWithTransactionIdentifierListener(this)
            continuation.resumeWithException(PrintingException(error))
        }
    }
}
