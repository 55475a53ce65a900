/*
 * Tracks one receipt-printing request through a shared printing actor and reports its progress to
 * a listener. Each instance has a random process id. prepare or startPrinting stores its inputs in
 * the memory caches under that id and then sends a request action to the actor. The init block
 * follows the actor's state flow for that id, turns each status into localized details and hands
 * them to the listener through the details setter. When that flow stops, finish removes every
 * cache entry for the id, calls onCompleted and decrements the counter that construction
 * incremented.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.Accessory
import io.mpos.accessories.components.AccessoryComponentType
import io.mpos.accessories.components.printer.PrinterAccessoryComponent
import io.mpos.accessories.parameters.AccessoryParameters
import io.mpos.cache.MemoryCache
import io.mpos.errors.MposError
import io.mpos.feature.getCurrentState
import io.mpos.shared.localization.LocalizationPrompt
import io.mpos.shared.localization.LocalizationPromptParameters
import io.mpos.shared.localization.LocalizationServer
import io.mpos.shared.transactionprovider.ProcessTracker
import io.mpos.transactionprovider.PrintingProcess
import io.mpos.transactionprovider.PrintingProcessDetails
import io.mpos.transactionprovider.PrintingProcessDetailsState
import io.mpos.transactionprovider.PrintingProcessDetailsStateDetails
import io.mpos.transactionprovider.PrintingProcessListener
import io.mpos.transactions.receipts.PrintLayout
import io.mpos.transactions.receipts.Receipt
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.takeWhile

/**
 * One instance serves one request; the caches are shared, and this class only writes, reads and
 * removes entries keyed by its own processId.
 */
internal class DefaultPrintingProcess(
    private val processTracker: ProcessTracker,
    private val processActor: PrintingFeature,
    private val parametersCache: MemoryCache<String, AccessoryParameters>,
    private val layoutCache: MemoryCache<String, PrintLayout>,
    private val accessoryCache: MemoryCache<String, Accessory>,
    private val receiptCache: MemoryCache<String, Receipt>,
    private val listener: PrintingProcessListener,
    private val scope: CoroutineScope,
) : PrintingProcess {
    private val className: String = javaClass.simpleName

    /**
     * The key for all four caches and for every action sent, and the value that filters the
     * actor's state flow down to this process.
     */
    private val processId = UUID.randomUUID().toString()

    /**
     * The initializer sets the backing field directly, so the initial INITIALIZED value is never
     * reported to the listener.
     */
    private var details: PrintingProcessDetails = PrintingProcessDetailsImpl(
        PrintingProcessDetailsStateDetails.INITIALIZED
    )
        set(value) {
            field = value
            // Runs on every assignment, even when the new details equal the old ones.
            listener.onStatusChanged(this, value)
        }

    /**
     * Reads the cache on the calling thread, blocking it; returns null once finish has removed the
     * entry.
     */
    override val receipt: Receipt? get() = runBlocking { receiptCache.getSafe(processId) }

    override val accessory: Accessory? get() = runBlocking { accessoryCache.getSafe(processId) }

    /**
     * Null when there is no accessory or when its printer component is not a
     * PrinterAccessoryComponent.
     */
    override val printerAccessoryComponent: PrinterAccessoryComponent?
        get() = accessory?.getAccessoryComponent(AccessoryComponentType.PRINTER) as? PrinterAccessoryComponent

    private var job: Job? = null

    /**
     * takeWhile ends the flow before Completed is mapped, so toStateDetails never receives
     * Completed here. A status whose prompt is NONE maps to null and is dropped, so the listener
     * gets nothing for it.
     */
    init {
        // Balanced only by finish, so the collection below must reach onCompletion for the counter
        // to drop again.
        processTracker.incrementNonCardProcessOngoing()
        // Follow this process's states until it completes and publish them as details
        job = processActor.states
            .filter { it.processId == processId }
            .takeWhile { it.status != ProcessStatus.Completed }
            .map { printerState ->
                when (val status = printerState.status) {
                    is ProcessStatus.Failed -> createFailedDetails(status.error)
                    else -> createDetails(toStateDetails(status))
                }
            }
            .filterNotNull()
            .onEach { printingProcessDetails ->
                details = printingProcessDetails
            }
            .onCompletion { finish() }
            .launchIn(scope)
    }

    /**
     * The result is the canAbort check made before sending; the later getCurrentState read is
     * separate and may see a different actor state.
     */
    override fun requestAbort(): Boolean {
        val isAbortAvailable = canAbort()
        if (isAbortAvailable) {
            processActor.send(PrinterAction.RequestAction.Abort(processId))
            // The actor only drops a queued process and sends no more states for its id, so a
            // queued process reports ABORTED and ends its collection here. Its request was sent
            // from scope after the collection started, so onCompletion runs finish().
            if (runBlocking { processActor.getCurrentState() }.processId != processId) {
                createDetails(PrintingProcessDetailsStateDetails.ABORTED)?.let { details = it }
                // Cancelling the collection triggers onCompletion, so the ABORTED details just set
                // are the ones passed to onCompleted.
                job?.cancel()
            }
        }
        return isAbortAvailable
    }

    /**
     * If the actor is working on this process, its own isAbortable decides. Otherwise abort is
     * allowed only while an action for this process is still queued.
     */
    override fun canAbort(): Boolean = runBlocking {
        val state = processActor.getCurrentState()
        if (state.processId == processId) state.isAbortable
        else state.queue.any { it.processId == processId }
    }

    fun prepare(parameters: AccessoryParameters, layout: PrintLayout) {
        // Returns at once; the caching and the request run later in scope.
        scope.launch {
            // Parameters and layout are stored before PrintReceiptLayout is sent, so they are in
            // place under processId when the request goes out.
            parametersCache.putSafe(processId, parameters)
            layoutCache.putSafe(processId, layout)
            processActor.send(PrinterAction.RequestAction.PrintReceiptLayout(processId))
        }
    }

    /**
     * Unlike prepare, only the parameters are cached; the receipt data, type and duplicate flag
     * travel inside the action itself.
     */
    fun startPrinting(
        parameters: AccessoryParameters,
        data: String,
        receiptType: ReceiptType,
        isDuplicate: Boolean,
    ) {
        scope.launch {
            parametersCache.putSafe(processId, parameters)
            processActor.send(
                PrinterAction.RequestAction.PrintTransactionReceipt(
                    data,
                    processId,
                    receiptType,
                    isDuplicate
                )
            )
        }
    }

    /**
     * Failed maps to FAILED here, but the init block sends Failed to createFailedDetails instead,
     * so that branch is only reached by other callers.
     */
    private fun toStateDetails(processStatus: ProcessStatus): PrintingProcessDetailsStateDetails {
        return when (processStatus) {
            ProcessStatus.Idle -> PrintingProcessDetailsStateDetails.INITIALIZED
            ProcessStatus.Fetching -> PrintingProcessDetailsStateDetails.FETCHING_TRANSACTION
            ProcessStatus.ConnectingToAccessoryWaitingForPrinter -> PrintingProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY_WAITING_FOR_PRINTER
            ProcessStatus.ConnectingToPrinter -> PrintingProcessDetailsStateDetails.CONNECTING_TO_PRINTER
            ProcessStatus.Sending -> PrintingProcessDetailsStateDetails.SENDING_TO_PRINTER
            ProcessStatus.Sent -> PrintingProcessDetailsStateDetails.SENT_TO_PRINTER
            ProcessStatus.Aborted -> PrintingProcessDetailsStateDetails.ABORTED
            is ProcessStatus.Failed -> PrintingProcessDetailsStateDetails.FAILED
            ProcessStatus.Completed -> throw IllegalStateException("No PrintingProcessDetailsStateDetails for Completed status")
        }
    }

    /**
     * Returns null when the state has no prompt, which the init block filters out. Otherwise the
     * details carry the state's own state value and the centered text of its prompt.
     */
    private fun createDetails(detailedState: PrintingProcessDetailsStateDetails): PrintingProcessDetails? {
        val prompt = toPrompt(detailedState)
        return if (prompt == LocalizationPrompt.NONE) {
            null
        } else {
            PrintingProcessDetailsImpl(detailedState).apply {
                setState(detailedState.state)
                setMessage(getCenteredLocalizationArray(toPromptParameters(prompt)))
            }
        }
    }

    /**
     * The error text is localized first from the error type key and then passed as arguments to
     * the FAILED prompt, so the message contains it; unlike createDetails, this never returns
     * null.
     */
    private fun createFailedDetails(error: MposError): PrintingProcessDetails {
        val errorPrompt = LocalizationServer.getInstance()
            .getCenteredLocalizationError(
                LocalizationPromptParameters
                    .Builder(error.errorType.key)
                    .build()
            )

        val promptParameters = LocalizationPromptParameters.Builder(
            toPrompt(PrintingProcessDetailsStateDetails.FAILED)
        )
            .arguments(*errorPrompt)
            .build()

        return PrintingProcessDetailsImpl(PrintingProcessDetailsStateDetails.FAILED)
            .apply {
                setError(error)
                setState(PrintingProcessDetailsState.FAILED)
                setMessage(getCenteredLocalizationArray(promptParameters))
            }
    }

    private fun finish() {
        // Launched in scope rather than run inline, so the cleanup and the listener callback
        // happen in a new coroutine after the collection has stopped.
        scope.launch {
            parametersCache.removeSafe(processId)
            layoutCache.removeSafe(processId)
            accessoryCache.removeSafe(processId)
            receiptCache.removeSafe(processId)

            // Receives whatever details were assigned last, for example ABORTED for a queued
            // process or the FAILED details from the flow.
            listener.onCompleted(this@DefaultPrintingProcess, details)
            processTracker.decrementNonCardProcessOngoing()
            job?.cancel()
            job = null
        }
    }
}
