/*
 * Aborts a transaction and shows prompts on the reader. runAbortFlow runs three steps in order
 * inside the profiled abortTask fragment. First the state becomes AWAITING_COMPLETION. Then the
 * reader shows an aborting prompt. Last, inside the reader session held by readerSession, the
 * reader shows the completed-with-status prompt and finishWorkflow is called. Both prompt calls
 * sit in ignoreErrors, whose messages say a failed prompt or a disconnected reader must not change
 * the result.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.helper.Profiler
import io.mpos.shared.localization.LocalizationPrompt
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.transactions.TransactionState
import io.mpos.transactions.TransactionType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class AbortTransactionWorkflow @JvmOverloads constructor(
    transaction: DefaultTransaction,
    transactionHandler: TransactionHandler,
    fragmentListener: FragmentListener?,
    private val reader: CompletionNotifier,
    profiler: Profiler,
    private val readerSession: TransactionVoidRecovery,
    scope: CoroutineScope = CoroutineScope(Dispatchers.Unconfined)
) : AbstractTransactionFlow(
    transaction,
    transactionHandler,
    fragmentListener,
    profiler,
    scope
) {
    /**
     * Profiled under TRANSACTION_PROCESSING_ABORT and reporting to fragmentListener through
     * fragmentHooks(); runAbortFlow runs all its steps through it.
     */
    private val abortTask = WorkflowFragmentContext(
        "abort transaction",
        scope,
        Profiler.Category.TRANSACTION_PROCESSING_ABORT,
        transaction,
        fragmentListener,
        fragmentHooks(),
        profiler
    )

    override fun runAbortFlow() {
        abortTask.raceAwait {
            // The state change comes before any reader call, so it does not wait on the reader
            // answering.
            transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION)
            voidTransaction()
            displayStatusAndWait()
        }
    }

    private suspend fun voidTransaction() {
        ignoreErrors("Ignore errors, voiding still has to be done") {
            // EBT balance inquiries get prompts typed as BALANCE_INQUIRY rather than by the
            // transaction's own type; displayTransactionStatus makes the same split for the final
            // prompt.
            if (transaction.isEbtBalanceInquiry) {
                reader.displayPromptWithoutStatus(
                    LocalizationPrompt.TRANSACTION_ABORTING,
                    transaction,
                    TransactionType.BALANCE_INQUIRY
                )
            } else {
                reader.displayPrompt(LocalizationPrompt.TRANSACTION_ABORTING, transaction)
            }
        }
    }

    private suspend fun displayStatusAndWait() = runWithReaderSession(readerSession, ::displayTransactionStatus)

    private suspend fun displayTransactionStatus() {
        ignoreErrors("We always return success, so a disconnected reader does not interfere with the result") {
            if (transaction.isEbtBalanceInquiry) {
                reader.displayPromptForType(
                    LocalizationPrompt.COMPLETED_WITH_STATUS,
                    transaction,
                    TransactionType.BALANCE_INQUIRY
                )
            } else {
                reader.displayPromptWithCodes(
                    LocalizationPrompt.COMPLETED_WITH_STATUS,
                    transaction
                )
            }
        }

        // Runs after the status prompt, still inside the reader session begun by
        // displayStatusAndWait.
        finishWorkflow()
    }
}
