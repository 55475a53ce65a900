package io.mpos.core.common.obfuscated

import io.mpos.cache.MemoryCache
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.network.api.BackendOperationService
import io.mpos.network.api.response.BackendOperationResult
import io.mpos.network.api.response.getTransaction
import io.mpos.provider.listener.TransactionLookupWithTransactionIdentifierListener
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.provider.AbstractProvider
import io.mpos.shared.transactions.BaseTransaction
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Handles fetching and caching receipts for printing.
 *
 * Depending on the [useExperimentalFeatures] flag and backend support, this loader either:
 * 1. retrieves the receipt through the provider's transaction lookup listener or
 * 2. fetches it directly from the backend.
 */
class ReceiptCacheLoader(
    private val provider: AbstractProvider,
    private val receiptLayoutMemCache: MemoryCache<String, PrintLayout>,
    private val receiptMemCache: MemoryCache<String, Receipt>,
    private val scope: CoroutineScope,
    private val backendOperationService: BackendOperationService?,
    private val useExperimentalFeatures: Boolean?
) : ReceiptLoader {

    /**
     * Fetches the receipt from the backend or provider and ensures it is ready for printing.
     *
     * If the transaction cannot be found, an error is thrown.
     * Once the receipt is retrieved, it decorates it by adding necessary print-time data
     * (totals, duplicate lines) and caches it together with its print layout.
     *
     * @param transactionIdentifier The ID of the transaction to fetch the receipt for.
     * @param receiptType The type of receipt to fetch (e.g. customer or merchant) from the transaction.
     * @param cacheKey The key used to store the receipt in the internal cache.
     * @param printDuplicate If true, adds a "duplicate" line item to the receipt.
     */
    override suspend fun cacheReceipt(
        transactionIdentifier: String,
        receiptType: ReceiptType,
        cacheKey: String,
        printDuplicate: Boolean
        
    ) {
        // A null flag counts as enabled; only an explicit false, or a missing service, forces the
        // provider lookup path.
        val canFetchFromBackend = useExperimentalFeatures != false && backendOperationService != null

        val transaction: Transaction = if (canFetchFromBackend) {
            when (val result = backendOperationService.getTransaction(
                transactionIdentifier = transactionIdentifier,
                locale = provider.locale
            )) {
                is BackendOperationResult.Failure -> throw ReceiptLoadingException.MposErrorException(DefaultMposError(
                    ErrorType.SERVER_ERROR, "Failed to fetch transaction: ${result.errorType}"))
                is BackendOperationResult.Success -> result.getTransaction()
            }
        } else {
            // The listener decorates and caches the receipt itself before resuming.
            suspendCoroutine<Unit> { continuation ->
                provider.addTransactionLookupWithTransactionIdentifierListener(
                    ReceiptLookupListener(
                        continuation = continuation,
                        receiptType = receiptType,
                        identifier = cacheKey,
                        printDuplicate = printDuplicate,
                    )
                )
                // The listener is registered before the lookup starts, so a result delivered
                // synchronously by the provider is still caught.
                provider.lookupTransactionWithTransactionIdentifier(transactionIdentifier)
            }
            // Returns early because the listener has already decorated and cached the receipt;
            // continuing would decorate it a second time.
            return
        }

        // The !! throws NullPointerException when the transaction carries no receipt of the
        // requested type.
        val receipt = when (receiptType) {
            ReceiptType.CUSTOMER -> transaction.customerReceipt
            ReceiptType.MERCHANT -> transaction.merchantReceipt
        }!!

        addTotalsLineItems(receipt)
        addDuplicateLineItem(receipt, printDuplicate)

        // The receipt and its layout share one cacheKey, so a printer can look up both with the
        // same key.
        receiptMemCache.putSafe(cacheKey, receipt)
        // Throws ClassCastException for any receipt that is not a SimpleReceipt.
        receiptLayoutMemCache.putSafe(cacheKey, BackendReceiptLayout(receipt as SimpleReceipt))
    }

    private fun addTotalsLineItems(receipt: Receipt) {
        // Only DefaultReceipt accepts extra line items; other receipts pass through unchanged.
        if (receipt is DefaultReceipt) {
            val lineItemKeys = listOf(ReceiptLineItemKey.TIP, ReceiptLineItemKey.TOTAL, ReceiptLineItemKey.SIGNATURE)
            val receiptLineItemBuilder = ReceiptLineItemBuilder(provider.locale, provider.receiptLocalization)
            for (lineItemKey in lineItemKeys) {
                receipt.addLineItem(
                    receiptLineItemBuilder.createLocalizedLineItem(lineItemKey, lineItemKey.name)
                )
            }
        }
    }

    private fun addDuplicateLineItem(receipt: Receipt, printDuplicate: Boolean) {
        if (printDuplicate && receipt is DefaultReceipt) {
            val lineItemKey = ReceiptLineItemKey.DUPLICATE
            // An existing DUPLICATE line is kept as is, so decorating the same receipt again never
            // adds a second one.
            if (receipt.getReceiptLineItem(lineItemKey) == null) {
                val receiptLineItemBuilder = ReceiptLineItemBuilder(provider.locale, provider.receiptLocalization)
                receipt.addLineItem(
                    receiptLineItemBuilder.createLocalizedLineItem(lineItemKey, lineItemKey.name)
                )
            }
        }
    }

    /**
     * Inner so it can reuse the outer loader's provider, caches, scope and decoration helpers.
     */
    inner class ReceiptLookupListener(
        private val continuation: Continuation<Unit>,
        private val receiptType: ReceiptType,
        private val identifier: String,
        private val printDuplicate: Boolean,
    ) : TransactionLookupWithTransactionIdentifierListener {
        override fun onTransactionLookupWithTransactionIdentifierSuccess(identifier: String, transaction: BaseTransaction) {
            // Unregistering first means this listener handles only one result, so the continuation
            // is never resumed twice.
            provider.removeTransactionLookupWithTransactionIdentifierListener(this)
            val receipt = when (receiptType) {
                ReceiptType.CUSTOMER -> transaction.customerReceipt
                ReceiptType.MERCHANT -> transaction.merchantReceipt
            }
            if (receipt == null) {
                continuation.resumeWithException(ReceiptLoadingException.MposErrorException(DefaultMposError(
                    ErrorType.TRANSACTION_ERROR, "Transaction has no $receiptType receipt")))
                return
            }
            addTotalsLineItems(receipt)
            addDuplicateLineItem(receipt, printDuplicate)
            // The continuation resumes only after both caches are written, so cacheReceipt returns
            // with the receipt already cached.
            scope.launch {
                receiptMemCache.putSafe(this@ReceiptLookupListener.identifier, receipt)
                receiptLayoutMemCache.putSafe(this@ReceiptLookupListener.identifier, BackendReceiptLayout(receipt as SimpleReceipt))
                continuation.resume(Unit)
            }

        }

        override fun onTransactionLookupWithTransactionIdentifierFailure(identifier: String?, error: MposError) {
            provider.removeTransactionLookupWithTransactionIdentifierListener(this)
            // Provider errors reach the cacheReceipt caller wrapped in the same exception type the
            // backend path throws.
            continuation.resumeWithException(ReceiptLoadingException.MposErrorException(error))
        }

    }

}
