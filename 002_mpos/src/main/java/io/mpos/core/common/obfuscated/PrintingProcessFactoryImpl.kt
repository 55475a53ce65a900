/*
 * Builds one printing pipeline per factory and hands every created process a view of it. Four
 * in-memory caches, for accessory parameters, receipt layouts, receipts and accessories, are
 * created once and shared. The receipt loader gets the layout and receipt caches, the accessory
 * manager gets parameters, layouts and accessories, and the metrics reporter gets layouts,
 * receipts and accessories. All of these feed a single PrintingFeature that starts from a default
 * PrinterState.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.Accessory
import io.mpos.accessories.parameters.AccessoryParameters
import io.mpos.cache.memoryCache
import io.mpos.feature.FeatureTask
import io.mpos.featureScope
import io.mpos.gatewayScope
import io.mpos.network.api.BackendOperationService
import io.mpos.shared.helper.Profiler
import io.mpos.shared.provider.AbstractProvider
import io.mpos.shared.transactionprovider.ProcessTracker
import io.mpos.transactionprovider.PrintingProcessListener
import io.mpos.transactions.receipts.PrintLayout
import io.mpos.transactions.receipts.Receipt
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.plus

internal class PrintingProcessFactoryImpl(
    private val provider: AbstractProvider,
    private val backendOperationService: BackendOperationService?,
    private val useExperimentalFeatures: Boolean?,
    private val processTracker: ProcessTracker,
    private val profiler: Profiler,
    private val mainScope: CoroutineScope,
) : PrintingProcessFactory {

    /**
     * Accessory caches are keyed by accessory id and receipt caches by transaction id.
     */
    private val accessoryParamsCache = memoryCache<AccessoryId, AccessoryParameters>("AccessoryParams-MemCache")
    private val receiptLayoutCache = memoryCache<TransactionId, PrintLayout>("ReceiptLayout-MemCache")
    private val receiptCache = memoryCache<TransactionId, Receipt>("Receipt-MemCache")
    private val accessoryCache = memoryCache<AccessoryId, Accessory>("Accessory-MemCache")

    /**
     * Feature work and gateway work run in separate scopes taken from the shared featureScope and
     * gatewayScope, named so they can be told apart.
     */
    private val printingScope = featureScope + CoroutineName("PrintingFeature")
    private val printingGatewayScope = gatewayScope + CoroutineName("PrintingGateways")

    private val receiptCacheLoader = ReceiptCacheLoader(
        provider = provider,
        layoutCache = receiptLayoutCache,
        cache = receiptCache,
        gatewayScope = printingGatewayScope,
        backendOperationService = backendOperationService,
        useExperimentalFeatures = useExperimentalFeatures,
    )

    private val accessoryManager = AccessoryManager(
        provider,
        accessoryParamsCache,
        receiptLayoutCache,
        accessoryCache,
        printingGatewayScope,
    )

    private val metricsReporter: PrintingMetricsReporter = PrintingMetricsReporter(
        profiler = profiler,
        layoutCache = receiptLayoutCache,
        receiptCache = receiptCache,
        accessoryCache = accessoryCache,
    )

    private val featureTask = FeatureTask(printingScope, printingGatewayScope, "PrintingFeature")

    /**
     * Created once with the factory, so every process returned by create shares this feature and
     * its state.
     */
    private val printingFeature = PrintingFeature(
        state = PrinterState(),
        receiptLoader = receiptCacheLoader,
        accessory = accessoryManager,
        metricsReporter = metricsReporter,
        scope = printingScope,
        task = featureTask,
        profiler = profiler,
    )

    /**
     * Each call builds a new process; only the listener differs from one process to the next.
     */
    override fun create(listener: PrintingProcessListener): DefaultPrintingProcess {
        return DefaultPrintingProcess(
            processTracker = processTracker,
            printingFeature = printingFeature,
            accessoryParamsCache = accessoryParamsCache,
            receiptLayoutCache = receiptLayoutCache,
            accessoryCache = accessoryCache,
            receiptCache = receiptCache,
            listener = listener,
            mainScope = mainScope,
        )
    }
}
