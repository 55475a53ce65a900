/*
 * Runs printer jobs one at a time as a state machine over PrinterState. A transaction receipt is
 * first loaded through the receipt loader, then the accessory is connected, printed to and
 * disconnected; a receipt layout skips the loading step. Each step runs as a FeatureTask async
 * task, and its success or error callback starts the next step. While isBusy is set, new print
 * requests go into the state's queue. Jobs that finish, fail or are aborted end in processQueue,
 * directly or after disconnecting, and processQueue clears isBusy and re-dispatches the head
 * entry, so the queue drains in arrival order.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError
import io.mpos.feature.BaseFeature
import io.mpos.feature.FeatureTask
import io.mpos.feature.currentState
import io.mpos.shared.helper.Profiler
import io.mpos.utils.exhaustive
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class PrintingFeature(
    initialState: PrinterState,
    private val receiptService: ReceiptLoader,
    private val connector: AccessoryCommands,
    private val printService: AccessoryStateCallback,
    scope: CoroutineScope,
    private val featureTask: FeatureTask,
    private val profiler: Profiler,
) :
    BaseFeature<PrinterState, PrinterAction>(initialState, scope
    , emptyList(), TAG) {

    /**
     * Dispatch depends only on isBusy: a busy feature queues print requests and handles Abort,
     * while an idle one starts the requested job at once. processQueue relies on this by clearing
     * isBusy before calling back in, so the dequeued action takes the idle branch.
     */
    override suspend fun handleAction(action: PrinterAction) = when {
        currentState.isBusy -> {
            when (action) {
                is PrinterAction.RequestAction.PrintReceiptLayout -> updateState { appendAction(action, it) }
                is PrinterAction.RequestAction.PrintTransactionReceipt -> updateState { enqueueAction(action, it) }
                is PrinterAction.RequestAction.Abort -> abortPrinting(action.processId)
                PrinterAction.ControlAction.StopAction -> TODO()
            }
        }
        else -> {
            when (action) {
                is PrinterAction.RequestAction.PrintReceiptLayout -> connectAccessory(action.processId)
                is PrinterAction.RequestAction.PrintTransactionReceipt -> fetchBackendReceipt(action)
                is PrinterAction.RequestAction.Abort -> throw IllegalStateException("Nothing to abort".toString())
                PrinterAction.ControlAction.StopAction -> Unit
            }.exhaustive
        }
    }

    private suspend fun processQueue() {
        // An empty queue yields null here; removeAction still runs so the isBusy, isAbortable and
        // status fields are reset either way.
        with(currentState.queue.firstOrNull()) {
            updateState { removeAction(this@with, it) }
            if (this == null) {
                // The profiler persists with the transaction-provider trigger source only here,
                // once no queued job is left.
                profiler.persistFromTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER)
            } else {
                // With isBusy now false this starts the action as a fresh job; for example, a
                // queued PrintTransactionReceipt goes to fetchBackendReceipt.
                handleAction(this)
            }
        }
    }

    private suspend fun abortPrinting(requestId: String) {

        // state is read before toIdleState runs, so the status check below sees where the job was
        // when the abort arrived, not Idle.
        val state = currentState
        if (state.processId != requestId) {
            // Not in the current job, so remove all job request actions related to the id from queue
            updateState { removeActionsFor(requestId, it) }
            return
        }
        // Throws rather than ignoring the request once the job has passed the point where
        // isAbortable is false.
        if (!state.isAbortable) throw IllegalArgumentException("Printing can't be aborted at ${state.status}")
        featureTask.cancel()
        updateState { toIdleState(it) }
        // isAbortable is set only by the fetch and connect steps. An abort therefore finds status
        // Printing (during the fetch, no connection yet) or Connected (during the connect, which
        // is cancelled through the connector).
        if (state.status != AccessoryState.Connected) {
            // No connection to cancel, continue with the next queued request
            processQueue()
        } else {
            featureTask.runAsyncTask(
                "Cancel connection",
                execution = {
                    connector.cancelConnection()
                }
            ).onSuccess {
                processQueue()
            }.onError {
                // We are properly in the disconnected state here
                processQueue()
            }
        }
    }

    private suspend fun handleFailure(requestId: String, exception: MposErrorException) {
        // The status is read before toFailedState overwrites it, and it tells which step failed.
        // Printing means the receipt fetch and Connected means the connect, neither with an open
        // connection; Printed means the print step, which still needs a disconnect.
        val status = currentState.status
        // isBusy stays true, so requests arriving while the failure is handled are queued until
        // processQueue.
        updateState { toFailedState(exception, it) }
        when (status) {
            AccessoryState.Connected,
            AccessoryState.Printing -> {
                // We are properly in the disconnected state here
                processQueue()
            }
            AccessoryState.Disconnected,
            AccessoryState.Printed -> {
                disconnectWithRetries(requestId, DISCONNECT_RETRIES)
            }
            else -> throw IllegalStateException("Unexpected exception: $exception while in State: $status")
        }
    }

    /**
     * Retries a failed disconnect after a fixed delay. With DISCONNECT_RETRIES of 5 there are up
     * to six attempts (retries 5 down to 0) and five waits of 50 ms, 250 ms in total, before the
     * exception is thrown.
     */
    private suspend fun disconnectWithRetries(requestId: String, retries: Int) {
        featureTask.runAsyncTask(
            "Disconnect",
            execution = { connector.disconnect(requestId) }
        ).onSuccess {
            // We are properly in the disconnected state here
            processQueue()
        }.onError {
            if (retries > 0) {
                delay(DISCONNECT_RETRY_DELAY_MS)
                disconnectWithRetries(requestId, retries - 1)
            } else {
                throw IllegalStateException("Unexpected exception: $it while disconnecting from accessory")
            }
        }
    }

    private suspend fun connectAccessory(requestId: String) {
        // Marks the job busy and abortable under this requestId before connecting; a successful
        // connect goes straight to printing.
        updateState { toConnectingState(requestId, it) }
        featureTask.runAsyncTask(
            "Connect",
            execution = {
                connector.connect(requestId)
            }
        ).onSuccess {
            printData(requestId)
        }.onError {
            // The cast expects the connect error to be an MposErrorException and fails with
            // ClassCastException for any other type.
            handleFailure(requestId, it as MposErrorException)
        }
    }

    private suspend fun fetchBackendReceipt(action: PrinterAction.RequestAction.PrintTransactionReceipt) {
        // Status Printing here marks the receipt-load step; the same processId then carries
        // through connect, print and disconnect.
        updateState { toPrintingState(action, it) }
        featureTask.runAsyncTask(
            "Fetch Backend Receipt",
            execution = {
                receiptService.loadReceipt(action.transactionId, action.receiptType, action.processId, action.isDuplicate)
            }
        ).onSuccess {
            connectAccessory(action.processId)
        }.onError {
            handleFailure(action.processId, it as MposErrorException)
        }
    }

    private suspend fun printData(requestId: String) {
        // From here the job is no longer abortable, so an abort for it throws in abortPrinting.
        updateState { toDisconnectingState(it) }
        featureTask.runAsyncTask(
            "Print",
            execution = {
                connector.print(requestId)
            }
        ).onSuccess {
            // The print outcome is reported to the callback before any disconnect, on success here
            // and on error below.
            printService.notifyPrintState(requestId, true)
            // isBusy stays true while disconnecting, so new requests keep queueing until
            // processQueue.
            updateState { toCompletedState(it) }
            disconnectWithRetries(requestId, DISCONNECT_RETRIES)
        }.onError {
            printService.notifyPrintState(requestId, false)
            handleFailure(requestId, it as MposErrorException)
        }
    }

    /**
     * Adds the request at the queue's end. enqueueAction below does the same, so layout and
     * transaction requests share one arrival order.
     */
    private fun appendAction(action: PrinterAction.RequestAction, state: PrinterState): PrinterState {
        return state.copy(queue = state.queue + action)
    }

    private fun enqueueAction(action: PrinterAction.RequestAction, state: PrinterState): PrinterState {
        return state.copy(queue = state.queue + action)
    }

    /**
     * Drops every queue entry equal to action (none when action is null) and clears isBusy and
     * isAbortable, which lets the next handleAction call start a new job.
     */
    private fun removeAction(action: PrinterAction.RequestAction?, state: PrinterState): PrinterState {
        return state.copy(
            queue = state.queue.filterNot { it == action },
            isBusy = false,
            isAbortable = false,
            status = AccessoryState.Connecting,
        )
    }

    /**
     * Removes every queued request with this processId, for example several duplicates queued
     * under one id at once; the running job is left alone.
     */
    private fun removeActionsFor(requestId: String, state: PrinterState): PrinterState {
        return state.copy(
            queue = state.queue.filterNot { it.processId == requestId }
        )
    }

    private fun toIdleState(state: PrinterState): PrinterState {
        return state.copy(
            status = AccessoryState.Idle
        )
    }

    private fun toDisconnectingState(state: PrinterState): PrinterState {
        return state.copy(
            status = AccessoryState.Printed,
            isAbortable = false
        )
    }

    private fun toCompletedState(state: PrinterState): PrinterState {
        return state.copy(
            status = AccessoryState.Completed,
            isBusy = true
        )
    }

    private fun toConnectingState(requestId: String, state: PrinterState): PrinterState {
        return state.copy(
            processId = requestId,
            status = AccessoryState.Connected,
            isAbortable = true,
            isBusy = true
        )
    }

    private fun toPrintingState(action: PrinterAction.RequestAction.PrintTransactionReceipt, state: PrinterState): PrinterState {
        return state.copy(
            processId = action.processId,
            status = AccessoryState.Printing,
            isAbortable = true,
            isBusy = true
        )
    }

    /**
     * Keeps the failing MposError inside the status, so observers of the state can read why the
     * job failed.
     */
    private fun toFailedState(exception: MposErrorException, state: PrinterState): PrinterState {
        return state.copy(
            status = AccessoryState.Failed(exception.error),
            isBusy = true
        )
    }

    /**
     * Carries an MposError through FeatureTask's error path; the onError handlers cast to this
     * type.
     */
    internal class MposErrorException(val error: MposError) : FeatureTask.FeatureException()

    companion object {
        private const val TAG = "PrintingFeature"
        /**
         * Number of retries after the first disconnect attempt.
         */
        private const val DISCONNECT_RETRIES = 5
        private const val DISCONNECT_RETRY_DELAY_MS = 50L
    }
}
