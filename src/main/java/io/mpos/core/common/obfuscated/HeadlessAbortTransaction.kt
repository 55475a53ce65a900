/*
 * Aborts a transaction without any display. start() marks the transaction as awaiting completion
 * and hands the void-with-recovery fragment to executeStep with an empty follow-up step. Both
 * steps run in a profiled block tied to the fragment's completion deferred.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.CommonResult
import io.mpos.shared.helper.Profiler
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.transactions.TransactionState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

internal class HeadlessAbortTransaction @JvmOverloads constructor(
    transaction: DefaultTransaction,
    workflow: AbstractPaymentWorkflow,
    listener: DefaultTransactionListener?,
    profiler: Profiler,
    private val voidWithRecoveryFragment: VoidWithRecoveryFragment,
    scope: CoroutineScope = CoroutineScope(Dispatchers.Unconfined)
) : WorkflowFragment(transaction, workflow, listener, profiler, scope) {

    /**
     * Times the run under TRANSACTION_PROCESSING_ABORT_HEADLESS, so headless aborts are timed
     * apart from the prompted ones.
     */
    private val abortAction = WorkflowFragmentContext(
        "abort transaction headless",
        scope,
        Profiler.Category.TRANSACTION_PROCESSING_ABORT_HEADLESS,
        transaction,
        listener,
        getCompletionDeferred(),
        profiler
    )

    override fun start() {
        abortAction.runProfiled {
            transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION)
            awaitAbortResult()
        }
    }

    private suspend fun awaitAbortResult(): CommonResult<TransactionFlowState, TransactionFlowState> {
        // The empty lambda stands where the prompted variant passes its status display step.
        return executeStep(voidWithRecoveryFragment) {}
    }
}
