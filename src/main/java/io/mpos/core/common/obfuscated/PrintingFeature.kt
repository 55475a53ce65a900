/*
 * Builds the printing stack once per feature instance and hands it to every process it creates.
 * Four String-keyed memory caches are shared: the receipt source, the accessory connector, the
 * metrics reporter and each PrintingProcessImpl all receive them. A single coordinator is created
 * here and shared by every process. Kotlin runs property initializers in declaration order, so the
 * caches and scopes must stay above the components that take them.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.Accessory
import io.mpos.accessories.parameters.AccessoryParameters
import io.mpos.cache.MemoryCache
import io.mpos.cache.memoryCache
import io.mpos.feature.FeatureTask
import io.mpos.featureScope
import io.mpos.gatewayScope
import io.mpos.shared.helper.Profiler
import io.mpos.shared.provider.AbstractProvider
import io.mpos.shared.transactionprovider.ProcessTracker
import io.mpos.transactionprovider.PrintingProcessListener
import io.mpos.transactions.receipts.PrintLayout
import io.mpos.transactions.receipts.Receipt

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.plus

internal class PrintingFeature(
    private val provider: AbstractProvider,
    private val processTracker: ProcessTracker,
    profiler: Profiler,
    private val mainScope: CoroutineScope
) : PrintingProcessFactory {
    private val accessoryParamsCache: MemoryCache<String, AccessoryParameters> =
        memoryCache("AccessoryParams-MemCache", featureScope)
    /**
     * The layout cache goes to the receipt source, the accessory connector, the metrics reporter
     * and each process, which makes it the most widely shared cache.
     */
    private val receiptLayoutCache: MemoryCache<String, PrintLayout> =
        memoryCache("ReceiptLayout-MemCache", featureScope)
    private val receiptCache: MemoryCache<String, Receipt> = memoryCache("Receipt-MemCache", featureScope)
    private val accessoryCache: MemoryCache<String, Accessory> = memoryCache("Accessory-MemCache", featureScope)
    /**
     * Adds only a coroutine name to featureScope, which makes printing coroutines identifiable.
     * This scope goes to both the coordinator and the feature task.
     */
    private val printingScope: CoroutineScope = featureScope + CoroutineName("PrintingFeature")
    private val printingGatewayScope = gatewayScope + CoroutineName("PrintingGateways")
    private val receiptSource = TransactionReceiptCacher(
        provider,
        receiptLayoutCache,
        receiptCache
    )
    private val accessorySource = AccessoryConnector(
        provider,
        accessoryParamsCache,
        receiptLayoutCache,
        accessoryCache
    )
    private val metricsReporter = PrintEventReporter(
        profiler,
        receiptLayoutCache,
        receiptCache,
        accessoryCache
    )
    private val featureTask = FeatureTask(printingScope, printingGatewayScope, "PrintingFeature")
    /**
     * The coordinator starts in the Initial status, not busy and not abortable. Because this one
     * instance serves every process, its state is common to all of them.
     */
    private val coordinator = PrintingFeature2(
        ProcessState(
            isAbortable = false,
            isBusy = false,
            status = ProcessStatus.Initial
        ),
        receiptSource,
        accessorySource,
        metricsReporter,
        printingScope,
        featureTask,
        profiler
    )

    /**
     * Each call creates a new process bound to the given listener, built around the shared
     * coordinator and caches.
     */
    override fun createPrintingProcess(listener: PrintingProcessListener): PrintingProcessImpl {
        return PrintingProcessImpl(
            processTracker,
            coordinator,
            accessoryParamsCache,
            receiptLayoutCache,
            accessoryCache,
            receiptCache,
            listener,
            mainScope
        )
    }
}
