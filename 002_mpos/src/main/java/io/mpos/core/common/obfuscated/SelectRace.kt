/*
 * raceAwait launches a coroutine named after the fragment and returns at once. That coroutine runs
 * the step under runMeasured and passes the result to the workflow listener, if one is set. A
 * select waits for whichever finishes first, the step or the fragment's aborted deferred, and the
 * step is cancelled if it is still running when abort wins.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.CommonResult
import io.mpos.shared.transactions.BaseTransaction

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.selects.select

/**
 * Runs [g] measured in the context's scope and stops waiting for it as soon as the context is aborted.
 */
fun <T : TransactionContext> raceAwait(
    f: WorkflowFragmentContext,
    g: suspend () -> CommonResult<out T?, out TransactionContext?>
) {
    (f.scope + CoroutineName(f.name)).launch {
        val sourceDeferred = async {
            coroutineContext.ensureActive()

            runMeasured(
                f.profiler,
                f.name,
                f.category,
                f.localTransaction as BaseTransaction
            ) { g() }.let { result ->
                f.workflowListener?.handleResult(result)
            }
        }

        select {
            sourceDeferred.onAwait {}
            f.aborted.onAwait {}
        }

        // The step can be unfinished here only when the aborted deferred won the select.
        if (!sourceDeferred.isCompleted) {
            sourceDeferred.cancel()
        }
    }
}
