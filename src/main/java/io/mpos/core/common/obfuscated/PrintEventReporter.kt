/*
 * Reports how a print job ended as a printing metrics event to the profiler. It builds the event
 * from the receipt, accessory and layout cached under the given transaction id. The accessory and
 * the layout must be cached before notifyStateChanged runs, but a missing receipt falls back to
 * placeholder values.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.Accessory
import io.mpos.cache.MemoryCache
import io.mpos.shared.helper.Profiler
import io.mpos.transactions.receipts.PrintLayout
import io.mpos.transactions.receipts.Receipt

internal class PrintEventReporter(
    private val profiler: Profiler,
    private val receiptLayoutMemCache: MemoryCache<String, PrintLayout>,
    private val receiptMemCache: MemoryCache<String, Receipt>,
    private val accessoryMemCache: MemoryCache<String, Accessory>
) : StateUpdater {
    override suspend fun notifyStateChanged(
        transactionId: String,
        success: Boolean
    ) {
        val receipt = receiptMemCache.getSafe(transactionId)
        // requireNotNull throws IllegalArgumentException when nothing is cached for this id, and
        // then no event is sent.
        val accessoryType = requireNotNull(accessoryMemCache.getSafe(transactionId)).type
        val receiptLayout = requireNotNull(receiptLayoutMemCache.getSafe(transactionId))
        // Without a cached receipt, the event reports type CUSTOM and id NO_TRANSACTION.
        val receiptType = receipt?.receiptType?.value ?: "CUSTOM"
        val receiptId = receipt?.identifier?.value ?: "NO_TRANSACTION"
        val metricsEvent = PrintingMetricsEvent(
            receiptId,
            success,
            receiptType,
            accessoryType,
            receiptLayout.description
        )
        profiler.event(
            Profiler.Category.PRINTING_EVENT,
            metricsEvent.toMetricsString()
        )
    }
}
