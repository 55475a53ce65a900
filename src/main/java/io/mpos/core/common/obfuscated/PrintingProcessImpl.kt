/*
 * Runs a single print request and reports its progress to a PrintingProcessListener. Printer
 * parameters, layout, accessory and receipt are exchanged with the printing feature through shared
 * memory caches keyed by this process's random id, and requests go out as states sent to the
 * feature. An init-time collector filters the feature's state stream down to this id and maps each
 * state to localized details for the listener. When the stream ends, or when an abort hits a
 * queued process, complete() reports the last details, releases the ongoing-process count and
 * clears the cache entries for the id.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.Accessory
import io.mpos.accessories.components.AccessoryComponentType
import io.mpos.accessories.components.printer.PrinterAccessoryComponent
import io.mpos.accessories.parameters.AccessoryParameters
import io.mpos.cache.MemoryCache
import io.mpos.errors.MposError
import io.mpos.feature.currentState
import io.mpos.logger.logInfo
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
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.runBlocking

/**
 * Runs one print job, keyed by a random processId. The shared caches and the feature's state
 * stream are all read through that id. The job lives from construction until the feature reports
 * Ready for this id, or until it is aborted while still queued.
 */
internal class PrintingProcessImpl constructor(
    private val processTracker: ProcessTracker,
    private val printingFeature: PrintingFeature2,
    private val accessoryParamsMemCache: MemoryCache<String, AccessoryParameters>,
    private val receiptLayoutMemCache: MemoryCache<String, PrintLayout>,
    private val accessoryMemCache: MemoryCache<String, Accessory>,
    private val receiptMemCache: MemoryCache<String, Receipt>,
    private val processListener: PrintingProcessListener,
    scope: CoroutineScope
) : PrintingProcess {

    private val logTag = this.javaClass.simpleName
    private val processId: String = UUID.randomUUID().toString()
    /**
     * Set in init and nulled by complete(); requestAbort's completion handler tests it so
     * complete() does not run twice.
     */
    private var coroutineJob: Job? = null

    /**
     * Last details given to the listener; complete() passes whatever is here at the end to
     * onCompleted.
     */
    private var details: PrintingProcessDetails = DefaultPrintingProcessDetails(PrintingProcessDetailsStateDetails.INITIALIZED)

    init {
        // Paired with the decrement in complete(), which runs once the collector ends.
        processTracker.incrementNonCardProcessOngoing()
        // Only this process's states are observed until the feature reports it as finished
        coroutineJob = DetailsMappingFlow(
            ProcessStateFlow(printingFeature.states)
                .takeWhile { it.status != ProcessStatus.Ready }
        )
            .filterNotNull()
            .onEach {
                // Logged before setDetails, so the message shows the previous details and the new
                // ones.
                logInfo(logTag, "Status changed = $details -> $it")
                setDetails(it)
            }
            .onCompletion { complete() }
            .launchIn(scope)
    }

    /**
     * Keeps the field and the listener in step, so onCompleted later reports the same details the
     * listener last saw.
     */
    private fun setDetails(value: PrintingProcessDetails) {
        details = value
        processListener.onStatusChanged(this, value)
    }

    /**
     * Null if nothing was stored under this id, or once complete() has removed the entry.
     */
    override fun getReceipt(): Receipt? {
        return receiptMemCache.get(processId)
    }


    override fun getAccessory(): Accessory? {
        return accessoryMemCache.get(processId)
    }

    override fun getPrinterAccessoryComponent(): PrinterAccessoryComponent? {
        // Null when no accessory is cached or its printer component is not a
        // PrinterAccessoryComponent.
        val accessoryComponent = accessory?.getAccessoryComponent(AccessoryComponentType.PRINTER)
        return accessoryComponent as? PrinterAccessoryComponent
    }


    /**
     * Returns null for states whose prompt is NONE; filterNotNull in the collector drops these, so
     * the listener is not called for them.
     */
    private fun createDetails(detailsStateDetails: PrintingProcessDetailsStateDetails): PrintingProcessDetails? {
        return AccessoryProcessStates.promptFor(detailsStateDetails)
            .takeIf { it != LocalizationPrompt.NONE }
            ?.let {
                prompt ->
                DefaultPrintingProcessDetails(detailsStateDetails).apply {
                    processState = AccessoryProcessStates.stateFor(detailsStateDetails)
                    information = Strings2.getCenteredLocalizationArray3(prompt)
                }
            }
    }


    /**
     * The result is computed before the abort is sent, so the return value reflects whether the
     * abort was allowed, not whether it finished.
     */
    override fun requestAbort(): Boolean {
        val canAbort =  canAbort()
        if (canAbort) {
            printingFeature.send(PrintingProcessState.ActiveProcessState.AbortState(processId))
            // The feature only drops a queued process and sends no more states for its id, so a
            // queued process reports ABORTED and ends its collector here. A collector that has not
            // started yet never runs onCompletion, so complete() then runs when its job ends.
            if (runBlocking { printingFeature.currentState }.processId != processId) {
                createDetails(PrintingProcessDetailsStateDetails.ABORTED)?.let { setDetails(it) }
                coroutineJob?.invokeOnCompletion { if (coroutineJob != null) complete() }
                coroutineJob?.cancel()
            }
        }
        return canAbort
    }

    override fun canAbort(): Boolean {
        // currentState is read inside runBlocking, which blocks the calling thread until the value
        // is available.
        val currentState = runBlocking { printingFeature.currentState }

        // For example, if the feature is running this id and reports isAbortable false, the result
        // is false. If another id is running and this id is in the queue, the result is true. If
        // the id is neither running nor queued, as before a start call or after it finished, the
        // result is false.
        return if (currentState.processId == processId) {
            currentState.isAbortable
        } else {
            currentState.queue.any { it.processId == processId }
        }
    }


    /**
     * Parameters and layout go into the caches under this id first, because the state that is sent
     * carries only the id.
     */
    fun startPrintWithLayout(
        accessoryParameters: AccessoryParameters,
        layout: PrintLayout

    ) {
        accessoryParamsMemCache.put(processId, accessoryParameters)
        receiptLayoutMemCache.put(processId, layout)
        printingFeature.send(
            PrintingProcessState.ActiveProcessState.PrintReceiptLayoutState(processId)
        )
    }

    /**
     * Only the accessory parameters are cached; the transaction id, receipt type and copy flag are
     * carried in the state itself.
     */
    fun startReceiptPrint(
        accessoryParameters: AccessoryParameters,
        transactionId: String,
        receiptType: ReceiptType,
        isCopy: Boolean
    ) {
        accessoryParamsMemCache.put(processId, accessoryParameters)
        printingFeature.send(
            PrintingProcessState.ActiveProcessState.PrintTransactionReceiptState(transactionId, processId, receiptType, isCopy)
        )
    }


    /**
     * The error type's key is localized first, and the resulting lines become arguments to the
     * FAILED prompt. The error and the FAILED state are then set on the details directly.
     */
    private fun createFailedDetails(error: MposError): PrintingProcessDetails {
        val localizedErrorDescription = LocalizationServer.getInstance()
            .getCenteredLocalizationError(LocalizationPromptParameters.Builder(error.errorType.key).build())

        val localizationPrompt = LocalizationPromptParameters.Builder(AccessoryProcessStates.promptFor(PrintingProcessDetailsStateDetails.FAILED))
            .arguments(*localizedErrorDescription)
            .build()

        error.info.trim()

        return DefaultPrintingProcessDetails(PrintingProcessDetailsStateDetails.FAILED).apply {
            this.error = error
            processState = PrintingProcessDetailsState.FAILED
            information = LocalizationServer.getInstance().getCenteredLocalizationArray(localizationPrompt)
        }
    }


    /**
     * Runs from onCompletion, so it also runs when the scope is cancelled, or from requestAbort's
     * completion handler. It removes every cache entry for this id so none outlive the process.
     */
    private fun complete() {
        logInfo(logTag, "Completed = $details")
        processListener.onCompleted(this, details)
        processTracker.decrementNonCardProcessOngoing()
        accessoryParamsMemCache.remove(processId)
        receiptLayoutMemCache.remove(processId)
        accessoryMemCache.remove(processId)
        receiptMemCache.remove(processId)

        // When called from onCompletion the flow is already ending. Setting the job to null marks
        // the process as completed for requestAbort's completion handler.
        coroutineJob?.cancel()
        coroutineJob = null
    }


    /**
     * Ready cannot arrive here, because takeWhile ends the stream at Ready before
     * DetailsMappingFlow sees it. Failed is normally handled by the mapper before this call.
     */
    private fun ProcessStatus.toStateDetails(): PrintingProcessDetailsStateDetails {
        return when (this) {
            ProcessStatus.Idle -> PrintingProcessDetailsStateDetails.INITIALIZED
            ProcessStatus.Busy -> PrintingProcessDetailsStateDetails.FETCHING_TRANSACTION
            ProcessStatus.Cancelled -> PrintingProcessDetailsStateDetails.CONNECTING_TO_PRINTER
            ProcessStatus.Completed -> PrintingProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY_WAITING_FOR_PRINTER
            ProcessStatus.Started -> PrintingProcessDetailsStateDetails.SENDING_TO_PRINTER
            ProcessStatus.Stopped -> PrintingProcessDetailsStateDetails.SENT_TO_PRINTER
            ProcessStatus.Initial -> PrintingProcessDetailsStateDetails.ABORTED
            is ProcessStatus.Failed -> PrintingProcessDetailsStateDetails.FAILED
            ProcessStatus.Ready -> throw IllegalStateException("No PrintingProcessDetailsStateDetails for Completed status")
        }
    }


    /**
     * As an inner class it reads the outer processId, passing on only states for this process and
     * dropping states for other queued jobs.
     */
    inner class ProcessStateFlow(private val upstream: Flow<ProcessState>) : Flow<ProcessState> {

        override suspend fun collect(downstream: FlowCollector<ProcessState>) {
            val collector = ProcessStateCollector(downstream)
            upstream.collect(collector)
        }


        inner class ProcessStateCollector(private val downstream: FlowCollector<ProcessState>) : FlowCollector<ProcessState> {
            override suspend fun emit(value: ProcessState) {
                if (value.processId == processId) downstream.emit(value)
            }
        }
    }

    /**
     * Emits nullable details so a state with no prompt can flow through as null, to be dropped
     * later instead of failing.
     */
    inner class DetailsMappingFlow(private val upstream: Flow<ProcessState>) : Flow<PrintingProcessDetails?> {

        override suspend fun collect(downstream: FlowCollector<PrintingProcessDetails?>) {
            val collector = DetailsMappingCollector(downstream)
            upstream.collect(collector)
        }


        inner class DetailsMappingCollector(private val downstream: FlowCollector<PrintingProcessDetails?>) : FlowCollector<ProcessState> {
            override suspend fun emit(value: ProcessState) {
                // For example, a Failed status carrying an error becomes FAILED details with that
                // error attached. Any other status goes through toStateDetails and then
                // createDetails, which may produce null.
                val mapped = when (value.status) {
                    is ProcessStatus.Failed -> createFailedDetails(value.status.error)
                    else -> createDetails(value.status.toStateDetails())
                }

                downstream.emit(mapped)
            }
        }
    }



}
