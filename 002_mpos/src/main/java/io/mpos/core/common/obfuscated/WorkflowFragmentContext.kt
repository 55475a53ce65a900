package io.mpos.core.common.obfuscated

import io.mpos.shared.helper.Profiler
import io.mpos.shared.transactions.DefaultTransaction
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope

/**
 * Context passed to the fragments of one workflow run.
 */
internal data class WorkflowFragmentContext(
    val name: String,
    val scope: CoroutineScope,
    val category: Profiler.Category,
    val localTransaction: DefaultTransaction,
    val workflowListener: FragmentListener?,
    val aborted: CompletableDeferred<Unit>,
    val profiler: Profiler,
)
