/*
 * Holds the name, coroutine scope, profiler category, local transaction, optional listener and
 * abort signal that one workflow fragment runs with.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.helper.Profiler
import io.mpos.shared.transactions.DefaultTransaction
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope

data class WorkflowFragmentContext(
    val name: String,
    val scope: CoroutineScope,
    val category: Profiler.Category,
    val localTransaction: DefaultTransaction,
    val workflowListener: DefaultTransactionListener?,
    val aborted: CompletableDeferred<Unit>,
    val profiler: Profiler,
)
