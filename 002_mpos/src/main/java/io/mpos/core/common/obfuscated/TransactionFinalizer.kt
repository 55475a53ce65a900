/*
 * Finalizes a payment transaction inside one workflow task: it marks the transaction as awaiting
 * completion, shows a completion prompt on the accessory, and runs the transaction through the
 * processor, with an optional lookup if that fails. The returned transaction is merged into the
 * local one. A status other than approved, accepted or declined yields a server invalid response
 * error. Otherwise the final prompt is shown with the formatted amount and finalization is
 * finished. The outcome is Cancelled for a declined transaction and Completed for any other.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.shared.CommonResult
import io.mpos.shared.helper.Profiler
import io.mpos.shared.localization.LocalizationPrompt
import io.mpos.shared.transactions.BaseTransaction
import io.mpos.shared.transactions.CurrencyWrapper
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.transactions.TransactionState
import io.mpos.transactions.TransactionStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

internal class TransactionFinalizer @JvmOverloads constructor(
    transaction: DefaultTransaction,
    handler: AbstractPaymentWorkflow,
    private val recovery: TransactionLookup?,
    listener: FragmentListener?,
    private val accessoryDisplay: CompletionNotifier,
    profiler: Profiler,
    scope: CoroutineScope = CoroutineScope(Dispatchers.Unconfined)
) : AbstractTransactionFlow(transaction, handler, listener, profiler, scope) {

    /**
     * isAborted() is evaluated once here, at construction, and that value is what the task context
     * receives.
     */
    private val finalizeTask = WorkflowFragmentContext(
        "finalize transaction", scope, Profiler.Category.TRANSACTION_PROCESSING_FINALIZE, transaction,
        workflowListener, isAborted(), profiler
    )

    public override fun execute() {
        doTaskAwait(finalizeTask) {
            transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION)

            val promptResult = showFinalPrompt()
            // A failed prompt ends the task before the processor is contacted.
            if (promptResult is CommonResult.Error) return@doTaskAwait promptResult

            // Processor errors go through recoverFromError. An error that remains ends the task
            // with an outcome created from it, so result only holds a transaction.
            val result = executeTransactionAwait(processor(), transaction, locale())
                .letRight { recoverFromError(it) }
                .mapLeft {
                    return@doTaskAwait TransactionOutcome.factory.create(it)
                }

            // The merge happens before the status check, so the local transaction carries the
            // returned data even when it then counts as pending.
            transaction.mergeWithTransaction(result)

            if (result.isStatusPending()) {
                return@doTaskAwait TransactionOutcome.factory.create(ErrorType.SERVER_INVALID_RESPONSE)
            }

            showFinalResult()

            CommonResult.Success(
                if (transaction.status == TransactionStatus.DECLINED) {
                    // A decline still ends the task successfully, as Cancelled rather than as an
                    // error.
                    TransactionOutcome.Cancelled
                } else {
                    TransactionOutcome.Completed
                }
            )
        }
    }

    private suspend fun showFinalPrompt(): CommonResult<Unit, TransactionOutcome> {
        val promptResult = displayPrompt(
            accessoryDisplay,
            if (hasAccessory() && transaction.accessory?.isCardPresent == true) {
                LocalizationPrompt.REMOVE_CARD_WITH_PROCESSING
            } else {
                LocalizationPrompt.COMPLETING_TRANSACTION
            },
            transaction
        )

        return when (promptResult) {
            is CommonResult.Success -> promptResult
            is CommonResult.Error -> CommonResult.Error(TransactionOutcome.Failure(promptResult.error))
        }
    }

    private suspend fun recoverFromError(error: MposError): CommonResult<BaseTransaction, MposError> {
        // Without a lookup, the processor error passes through as is.
        recovery ?: return CommonResult.Error(error)

        // A failed recovery reports the original error, not the lookup's one.
        return when (val lookupResult = recoverLookup(
            transaction, profiler, Profiler.Category.TRANSACTION_PROCESSING_FINALIZE_RECOVERY, locale(), recovery, error
        )) {
            is CommonResult.Success -> lookupResult
            is CommonResult.Error -> CommonResult.Error(error)
        }
    }

    private fun BaseTransaction.isStatusPending(): Boolean {
        return when (this.status) {
            TransactionStatus.APPROVED, TransactionStatus.ACCEPTED, TransactionStatus.DECLINED -> false
            else -> true
        }
    }

    private suspend fun showFinalResult() {
        // The amount is formatted with the transaction's currency and passed as the prompt's only
        // code value.
        val formattedAmount = CurrencyWrapper(transaction.currency).formatAmountAndCurrency(transaction.amount)
        val finalPrompt = handler().finalPrompt

        val displayResult = displayPromptWithCodes(accessoryDisplay, finalPrompt, transaction, arrayOf(formattedAmount))
        // The display outcome is ignored so that the transaction is always finalized.
        val message = "Ignoring $displayResult due to: " +
            "Error during displaying result on accessory should not prevent tx to be finalized"

        // Runs whatever displayResult was.
        finishFinalization()
    }
}
