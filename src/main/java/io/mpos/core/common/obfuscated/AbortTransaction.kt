/*
 * Aborts a transaction with on-screen feedback: start() marks the transaction as awaiting
 * completion, shows the aborting prompt, then hands the void-with-recovery fragment to executeStep
 * together with displayTransactionStatus. All steps run inside one profiled block tied to this
 * fragment's completion deferred. Prompt results are not acted on, so the flow goes on whatever
 * the display returns.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.CommonResult
import io.mpos.shared.helper.Profiler
import io.mpos.shared.localization.LocalizationPrompt
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.transactions.TransactionState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

internal class AbortTransaction @JvmOverloads constructor(
        transaction: DefaultTransaction,
        workflow: AbstractPaymentWorkflow,
        listener: DefaultTransactionListener?,
        private val paymentTextDisplayerHelper: PaymentDisplayModule,
        profiler: Profiler,
        private val voidWithRecoveryFragment: VoidWithRecoveryFragment,
        scope: CoroutineScope = CoroutineScope(Dispatchers.Unconfined)
) : WorkflowFragment(transaction, workflow, listener, profiler, scope) {

    /**
     * Times the abort under TRANSACTION_PROCESSING_ABORT and gives the steps run through
     * runProfiled this fragment's listener and completion deferred.
     */
    private val abortAction = WorkflowFragmentContext(
            "abort transaction",
            scope,
            Profiler.Category.TRANSACTION_PROCESSING_ABORT,
            transaction,
            listener,
            getCompletionDeferred(),
            profiler
    )

    override fun start() {
        abortAction.runProfiled {
            // The state change is propagated before any prompt, so listeners see
            // AWAITING_COMPLETION first.
            transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION)
            showAbortingPrompt()
            awaitAbortResult()
        }
    }

    private suspend fun showAbortingPrompt() {
        val result = paymentTextDisplayerHelper.displayPromptAndAwait(
                LocalizationPrompt.TRANSACTION_ABORTING,
                transaction
        )
        // The result is ignored, only the message is built
        val ignoredMessage = "Ignoring $result due to: " + "Ignore errors, voiding still has to be done"
    }

    private suspend fun displayTransactionStatus() {
        val result = paymentTextDisplayerHelper.displayStatusPromptAndAwait(
                LocalizationPrompt.COMPLETED_WITH_STATUS,
                transaction
        )
        // The result is ignored, only the message is built
        val ignoredMessage = "Ignoring $result due to: " +
                "We always return success, so a disconnected reader does not interfere with the result"
        // The idle screen is reset only after the status prompt has been awaited.
        resetIdleScreen()
    }

    private suspend fun awaitAbortResult(): CommonResult<TransactionFlowState, TransactionFlowState> {
        // displayTransactionStatus is passed as a reference, so it runs whenever executeStep
        // invokes it, not here.
        return executeStep(voidWithRecoveryFragment, this::displayTransactionStatus)
    }
}
