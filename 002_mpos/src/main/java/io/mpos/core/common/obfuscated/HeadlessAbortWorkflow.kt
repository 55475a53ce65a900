/*
 * Aborts a transaction without any reader prompts. runAbortFlow sets the state to
 * AWAITING_COMPLETION inside the profiled abortTask fragment. It then passes an empty block to
 * runWithReaderSession with readerSession, so only what that helper does itself takes place.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.helper.Profiler
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.transactions.TransactionState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class HeadlessAbortWorkflow @JvmOverloads constructor(
    transaction: DefaultTransaction,
    transactionHandler: TransactionHandler,
    fragmentListener: FragmentListener?,
    profiler: Profiler,
    private val readerSession: TransactionVoidRecovery,
    scope: CoroutineScope = CoroutineScope(Dispatchers.Unconfined)
) :
    AbstractTransactionFlow(
        transaction,
        transactionHandler,
        fragmentListener,
        profiler,
        scope
    ) {

    /**
     * The TRANSACTION_PROCESSING_ABORT_HEADLESS category keeps this flow's profiling apart from
     * the prompting abort flow.
     */
    private val abortTask = WorkflowFragmentContext(
        "abort transaction headless",
        scope,
        Profiler.Category.TRANSACTION_PROCESSING_ABORT_HEADLESS,
        transaction,
        fragmentListener,
        fragmentHooks(),
        profiler
    )

    override fun runAbortFlow() {
        abortTask.raceAwait {
            transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION)
            sendHeadlessAbort()
        }
    }

    // A headless abort has nothing to do inside the reader session
    private suspend fun sendHeadlessAbort() = runWithReaderSession(readerSession) {
    }
}
