/*
 * Runs print requests one at a time as a state machine over ProcessState. A transaction receipt
 * request first fetches the receipt through serverGateway, then the connect, print and disconnect
 * steps; each step runs one gateway call inside featureTask.runAsyncTask. While isBusy is set, new
 * print requests are appended to queue, and an abort either drops a queued entry or cancels the
 * running task. Each step sets status before its call, and handleError reads that status to decide
 * whether to disconnect first or go straight to the next action. processNextAction pops the queue
 * head and passes it back into handleAction.
 */
package io.mpos.core.common.obfuscated

import io.mpos.core.common.obfuscated.PrintingProcessState.ActiveProcessState
import io.mpos.core.common.obfuscated.PrintingProcessState.IdleProcessState
import io.mpos.core.common.obfuscated.ProcessStatus.Busy
import io.mpos.core.common.obfuscated.ProcessStatus.Cancelled
import io.mpos.core.common.obfuscated.ProcessStatus.Completed
import io.mpos.core.common.obfuscated.ProcessStatus.Failed
import io.mpos.core.common.obfuscated.ProcessStatus.Idle
import io.mpos.core.common.obfuscated.ProcessStatus.Initial
import io.mpos.core.common.obfuscated.ProcessStatus.Ready
import io.mpos.core.common.obfuscated.ProcessStatus.Started
import io.mpos.core.common.obfuscated.ProcessStatus.Stopped
import io.mpos.errors.MposError
import io.mpos.feature.BaseFeature
import io.mpos.feature.FeatureTask
import io.mpos.feature.currentState
import io.mpos.shared.helper.Profiler
import io.mpos.utils.exhaustive
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class PrintingFeature2(
	initialState: ProcessState,
	private val serverGateway: ReceiptPrinter,
	private val accessoryGateway: PrintingOperations,
	private val statisticsGateway: StateUpdater,
	featureScope: CoroutineScope,
	private val featureTask: FeatureTask,
	private val profiler: Profiler,
) : BaseFeature<ProcessState, PrintingProcessState>(initialState, featureScope, emptyList(), "PrintingFeature") {

	companion object {
		/**
		 * Retries follow a failed first disconnect, so there are at most 6 disconnect calls in
		 * total, spaced 50 ms apart.
		 */
		private const val CANCEL_DISCONNECT_RETRIES = 5
		private const val CANCEL_DISCONNECT_DELAY = 50L
	}

	/**
	 * Branching on isBusy keeps a running process from being interleaved with another: while busy,
	 * print requests are queued instead of started.
	 */
	override suspend fun handleAction(action: PrintingProcessState) {
		when (currentState.isBusy) {
			true -> when (action) {
				is ActiveProcessState.AbortState -> abortPrinting(action.processId)
				IdleProcessState.IdleState -> TODO()
				is ActiveProcessState.PrintReceiptLayoutState -> updateState { it.copy(queue = it.queue + action) }
				is ActiveProcessState.PrintTransactionReceiptState -> updateState { it.copy(queue = it.queue + action) }
			}
			false -> when (action) {
				is ActiveProcessState.AbortState -> error("Nothing to abort")
				is ActiveProcessState.PrintTransactionReceiptState -> fetchReceipt(action)
				is ActiveProcessState.PrintReceiptLayoutState -> connect(action.processId)
				IdleProcessState.IdleState -> {
				}
			}.exhaustive
		}
	}

	/**
	 * Aborting a process that is only queued just removes it from queue. For the running process,
	 * the task is cancelled and status is reset to Initial.
	 */
	private suspend fun abortPrinting(processId: String) {
		val state = currentState
		if (state.processId != processId) {
			updateState { it.copy(queue = it.queue.filter { it.processId != processId }) }
			return
		}
		require(state.isAbortable) { "Printing can't be aborted at ${state.status}" }
		featureTask.cancel()
		updateState { it.copy(status = Initial) }
		// This tests the status captured before the reset, so resumeAll runs only when the abort
		// hit the connect step, which sets Cancelled.
		if (state.status != Cancelled) {
			processNextAction()
			return
		}
		featureTask.runAsyncTask("Cancel connection") { accessoryGateway.resumeAll() }
			.onSuccess {
				// processNextAction runs whether resumeAll succeeds or fails.
				processNextAction()
			}
			.onError {
				// errors while cancelling the connection do not stop the queue
				processNextAction()
			}
	}

	private suspend fun fetchReceipt(receiptAction: ActiveProcessState.PrintTransactionReceiptState) {
		// Status Busy tells handleError that a fetch failure needs no disconnect.
		updateState { it.copy(processId = receiptAction.processId, isAbortable = true, isBusy = true, status = Busy) }
		featureTask
			.runAsyncTask("Fetch Backend Receipt") {
				serverGateway.printReceipt(
					receiptAction.transactionId,
					receiptAction.receiptType,
					receiptAction.processId,
					receiptAction.isDuplicate
				)
			}.onSuccess {
				connect(receiptAction.processId)
			}.onError {
				handleError(receiptAction.processId, it as PrintingException)
			}
	}

	private suspend fun connect(tag: String) {
		// Cancelled marks the connect step for abortPrinting and handleError.
		updateState { it.copy(processId = tag, isAbortable = true, isBusy = true, status = Cancelled) }
		featureTask.runAsyncTask("Connect") { accessoryGateway.abortProcess(tag) }
			.onSuccess {
				print(tag)
			}
			.onError {
				handleError(tag, it as PrintingException)
			}
	}

	private suspend fun print(tag: String) {
		// From here on, abortPrinting's require throws for the running process.
		updateState { it.copy(isAbortable = false, status = Started) }
		featureTask.runAsyncTask("Print") { accessoryGateway.cancelPrint(tag) }
			.onSuccess {
				statisticsGateway.notifyStateChanged(tag, true)
				updateState { it.copy(isBusy = true, status = Stopped) }
				disconnect(tag)
			}
			.onError {
				statisticsGateway.notifyStateChanged(tag, false)
				handleError(tag, it as PrintingException)
			}
	}

	/**
	 * With attempts at 5, failures retry with 4, 3, 2, 1 and 0, and the call made with 0 throws if
	 * it also fails.
	 */
	private suspend fun disconnect(tag: String, attempts: Int = CANCEL_DISCONNECT_RETRIES) {
		featureTask.runAsyncTask("Disconnect") { accessoryGateway.printLayout(tag) }
			.onSuccess {
				processNextAction()
			}
			.onError {
				if (attempts > 0) {
					delay(CANCEL_DISCONNECT_DELAY)
					disconnect(tag, attempts - 1)
				} else {
					error("Unexpected exception: $it while disconnecting from accessory")
				}
			}
	}

	private suspend fun handleError(tag: String, exception: PrintingException) {
		val status = currentState.status
		// Status is read before it is overwritten with Failed, because the branch below depends on
		// which step failed.
		updateState { it.copy(isBusy = true, status = Failed(exception.mposError)) }

		// A failed fetch or connect continues the queue directly, while a failed print disconnects
		// first, and that disconnect then continues the queue.
		when (status) {
			Busy,
			Cancelled -> {
				processNextAction()
			}

			Completed,
			Started -> {
				disconnect(tag)
			}

			Stopped,
			is Failed,
			Idle,
			Initial,
			Ready -> {
				error("Unexpected exception: $exception while in State: $status")
			}
		}
	}

	private suspend fun processNextAction() {
		// The head is taken before the reset, and the filter drops every queue entry equal to it,
		// including duplicates.
		val next = currentState.queue.firstOrNull()
		updateState {
			it.copy(
				isAbortable = false,
				isBusy = false,
				status = Ready,
				queue = it.queue.filter { it != next },
			)
		}
		when(next) {
			// With an empty queue, the feature stays Ready and the profiler persists for
			// TRANSACTION_PROVIDER.
			null -> profiler.persistFromTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER)
			else -> handleAction(next)
		}
	}

	/**
	 * Each step casts its error to this type, and its mposError becomes the Failed status.
	 */
	class PrintingException(
		val mposError: MposError,
	) : FeatureTask.FeatureException()
}
