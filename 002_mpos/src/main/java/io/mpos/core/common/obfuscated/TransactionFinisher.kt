/*
 * Runs the final stage of a transaction: it marks the transaction as awaiting completion, shows a
 * completion prompt, then waits on the reader's void recovery. The execute method starts this
 * sequence through race with the shared worker context. The prompt's result is discarded, so the
 * reader step always follows it. The status callback reports success even when its prompt fails.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.CommonResult
import io.mpos.shared.helper.Profiler
import io.mpos.shared.localization.LocalizationPrompt
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.transactions.TransactionState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * When no coroutineScope is given, an Unconfined scope is used, and JvmOverloads creates a Java
 * constructor without that argument.
 */
internal class TransactionFinisher @JvmOverloads constructor(
    transaction: DefaultTransaction,
    workflow: AbstractPaymentWorkflow,
    listener: FragmentListener?,
    private val displayer: CompletionNotifier,
    profiler: Profiler,
    private val reader: TransactionVoidRecovery,
    processorFactory: ProcessorFactory,
    coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Unconfined)
) : AbstractTransactionFlow(transaction, workflow, listener, profiler, coroutineScope) {

    /**
     * Built once at construction from the factory's primary and secondary processors and handed to
     * race in execute.
     */
    private val worker: WorkflowFragmentContext =
        WorkflowFragmentContext(processorFactory.primaryProcessor(), coroutineScope, processorFactory.secondaryProcessor(),
            transaction, listener, transactionContext(), profiler)

    override fun execute() {
        race(worker) {
            transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION)
            // The prompt result does not matter; the reader check always runs afterwards.
            showCompletionPrompt()
                .discard<Unit>("Ignore errors, voiding still has to be done")
            awaitReaderStatus()
        }
    }

    private suspend fun showCompletionPrompt(): CommonResult<Unit, TransactionOutcome> {
        // A null accessory makes the check false, so the plain completing prompt is shown.
        val state = when (isCardRemovalRequired() && transaction.accessory?.isCardPresent() == true) {
            true -> LocalizationPrompt.REMOVE_CARD_WITH_PROCESSING
            else -> LocalizationPrompt.COMPLETING_TRANSACTION
        }

        // A display error is wrapped in TransactionOutcome.Failure so the return type matches,
        // while a success passes through unchanged.
        return when (val result = displayer.displayPrompt(state, transaction)) {
            is CommonResult.Success -> result
            is CommonResult.Error -> CommonResult.Error(TransactionOutcome.Failure(result.error))
        }
    }

    private suspend fun awaitReaderStatus(): CommonResult<TransactionOutcome, TransactionOutcome> {
        // displayTransactionStatus is passed as the callback that awaitVoidRecovery runs.
        return awaitVoidRecovery(reader, ::displayTransactionStatus)
    }

    private suspend fun displayTransactionStatus() {
        displayer.displayPromptWithArguments(LocalizationPrompt.COMPLETED_WITH_STATUS, transaction)
            .discard("We always return success, so a disconnected reader does not interfere with the result")
        // Reached even when the status prompt failed, because that result was discarded.
        finishWithSuccess()
    }

}
