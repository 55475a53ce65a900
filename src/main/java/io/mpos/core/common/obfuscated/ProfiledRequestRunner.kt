package io.mpos.core.common.obfuscated

import io.mpos.shared.CommonResult
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.async
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.selects.select

/**
 * Runs a flow in the context's scope. It races with the context.aborted deferred,
 * so a flow can be aborted; if the abort completes first, the still running flow job is cancelled.
 * When the flow completes, its result is forwarded to the workflow listener, if there is one.
 *
 * @receiver Context for the flow
 * @param block The block of code to run. It returns the resulting flow state and can also throw an exception.
 * The block has to respect the coroutine cancelation policy. It cannot ignore its own lifecycle
 * and has to respect cancelation, since an abort request cancels it.
 */
fun <T> WorkflowFragmentContext.runProfiled(
    block: suspend () -> CommonResult<
    T,
    TransactionFlowState
    >
)
    where T : TransactionFlowState {
    (scope + CoroutineName(name)).launch {
        val deferred = async {
            // Throws if the scope was already cancelled, so the flow never starts after an abort.
            coroutineContext.ensureActive()
            val flowState = runProfiledFlow(
                profiler = profiler,
                statePrefix = name,
                category = category,
                transaction = localTransaction,
                block = block
            )
            // Without a listener the flow state is dropped and the async result is null.
            val workFlowListener = workflowListener ?: return@async null
            return@async dispatchFlowState(workFlowListener, flowState)
        }
        select {
            deferred.onAwait {}
            aborted.onAwait {}
        }
        // Reached once either clause wins; if the abort came first, the flow is still running and
        // is cancelled here.
        if (!deferred.isCompleted) deferred.cancel()
    }
}
