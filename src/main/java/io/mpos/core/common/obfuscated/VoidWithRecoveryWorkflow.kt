/*
 * Runs the completion stage with the void fragment: it marks the transaction AWAITING_COMPLETION,
 * shows a card-removal or completing prompt, then runs the fragment through executeStep with the
 * status display passed as its callback. All of this runs inside the recovery helper's profiled
 * block on the given scope, which defaults to an Unconfined dispatcher. A failed prompt is
 * ignored, so the void fragment still runs.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.CommonResult
import io.mpos.shared.ignoreResult
import io.mpos.shared.helper.Profiler
import io.mpos.shared.localization.LocalizationPrompt
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.transactions.TransactionState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

internal class VoidWithRecoveryWorkflow @JvmOverloads constructor(transaction: DefaultTransaction,
                                        workflow: AbstractPaymentWorkflow,
                                        defaultTransactionListener: DefaultTransactionListener?,
                                        private val paymentTextDisplayerHelper: PaymentDisplayModule,
                                        profiler: Profiler,
                                        private val voidWithRecoveryFragment: VoidWithRecoveryFragment,
                                        contextMeta: TransactionKind,
                                        scope: CoroutineScope = CoroutineScope(Dispatchers.Unconfined)) : WorkflowFragment(
    transaction,
    workflow,
    defaultTransactionListener,
    profiler, scope
) {
    /**
     * Built from the category data in contextMeta and this fragment's own completion deferred.
     */
    private val recoveryHelper = WorkflowFragmentContext(
        contextMeta.categoryName,
        scope,
        contextMeta.category,
        transaction,
        defaultTransactionListener,
        getCompletionDeferred(),
        profiler
    )

    override fun start() {
        recoveryHelper.runProfiled {
            transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION)
            awaitCardRemovalPrompt().ignoreResult("Ignore errors, voiding still has to be done")
            runVoidWithRecovery()
        }
    }

    private suspend fun awaitCardRemovalPrompt(): CommonResult<Unit, TransactionFlowState> {
        // A card still in the reader is asked to be removed while processing goes on
        val prompt = if (isQuickChipEnabled() && transaction.accessory?.isCardPresent == true) {
            LocalizationPrompt.REMOVE_CARD_WITH_PROCESSING
        } else {
            LocalizationPrompt.COMPLETING_TRANSACTION
        }
        // A display error is wrapped as TransactionFlowState.Failure; success is passed through
        // unchanged.
        return when (val result = paymentTextDisplayerHelper.displayPromptAndAwait(prompt, transaction)) {
            is CommonResult.Success -> result
            is CommonResult.Error -> CommonResult.Error(TransactionFlowState.Failure(result.error))
        }
    }

    /**
     * Delegates to executeStep with the void fragment; displayTransactionStatus is handed in as a
     * function reference.
     */
    private suspend fun runVoidWithRecovery(): CommonResult<TransactionFlowState, TransactionFlowState> =
        executeStep(voidWithRecoveryFragment, ::displayTransactionStatus)

    /**
     * resetIdleScreen is called through also after the status prompt, whatever that prompt's
     * outcome.
     */
    private suspend fun displayTransactionStatus() = paymentTextDisplayerHelper.displayStatusPromptAndAwait(
        LocalizationPrompt.COMPLETED_WITH_STATUS,
        transaction
    ).ignoreResult(
        "We always return success, so a disconnected reader does not interfere with the result"
    ).also { resetIdleScreen() }
}
