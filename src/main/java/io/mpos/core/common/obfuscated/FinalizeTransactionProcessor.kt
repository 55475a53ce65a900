package io.mpos.core.common.obfuscated

import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.shared.CommonResult
import io.mpos.shared.ignoreResult
import io.mpos.shared.helper.Profiler
import io.mpos.shared.localization.LocalizationPrompt
import io.mpos.shared.transactions.CurrencyWrapper
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.transactions.Transaction
import io.mpos.transactions.TransactionState
import io.mpos.transactions.TransactionStatus

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class FinalizeTransactionProcessor @JvmOverloads constructor(
    transaction: DefaultTransaction,
    workflow: AbstractPaymentWorkflow,
    private val recoveryHandler: TransactionLookup?,
    callback: DefaultTransactionListener?,
    private val paymentTextDisplayerHelper: PaymentDisplayModule,
    profiler: Profiler,
    scope: CoroutineScope = CoroutineScope(Dispatchers.Unconfined),
) : WorkflowFragment(transaction, workflow, callback, profiler, scope) {

    private val finalizeProcess: WorkflowFragmentContext =
        WorkflowFragmentContext(
            "finalize transaction",
            scope,
            Profiler.Category.TRANSACTION_PROCESSING_FINALIZE,
            transaction,
            this.callback,
            getCompletionDeferred(),
            profiler
        )

    override fun start() {
        finalizeProcess.runProfiled {
            transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION)

            // If the prompt fails, the flow stops here and finalize is never sent.
            when (val promptResult = showCompletingPrompt()) {
                is CommonResult.Success -> Unit
                is CommonResult.Error -> return@runProfiled promptResult
            }

            // A finalize error goes through recovery, and a recovered transaction is then handled
            // exactly like a direct success.
            val finalizeResult = when (val result = TransactionProcessorAwait.finalizeTransactionAwait(transactionProcessor, transaction, locale)) {
                is CommonResult.Success -> result
                is CommonResult.Error -> handleRecoveryError(result.error)
            }

            when (finalizeResult) {
                is CommonResult.Success -> {
                    val finalizedTransaction = finalizeResult.value
                    // The merge runs before the pending check, so transaction carries the returned fields
                    // even when the flow then ends in an error.
                    transaction.mergeWithTransaction(finalizedTransaction)

                    // Any status other than APPROVED, ACCEPTED or DECLINED counts as unfinished,
                    // so the flow fails with SERVER_INVALID_RESPONSE instead of reporting a
                    // result.
                    if (finalizedTransaction.isStatusPending()) {
                        return@runProfiled TransactionFlowState.createFailure(ErrorType.SERVER_INVALID_RESPONSE)
                    }

                    displayResultOnAccessory()

                    // Only DECLINED maps to Declined; APPROVED and ACCEPTED both map to Approved.
                    CommonResult.Success(if (transaction.status == TransactionStatus.DECLINED) {
                        TransactionFlowState.Declined
                    } else {
                        TransactionFlowState.Approved
                    })
                }
                is CommonResult.Error -> TransactionFlowState.createFailure(finalizeResult.error)
            }
        }
    }

    private suspend fun showCompletingPrompt(): CommonResult<Unit, out TransactionFlowState> {
        // The remove-card prompt is shown only when quick chip is enabled and a card is still in
        // the accessory.
        val prompt = if (isQuickChipEnabled() && transaction.accessory.isCardPresent) {
            LocalizationPrompt.REMOVE_CARD_WITH_PROCESSING
        } else {
            LocalizationPrompt.COMPLETING_TRANSACTION
        }

        return when (val result = paymentTextDisplayerHelper.displayPromptAndAwait(prompt, transaction)) {
            is CommonResult.Success -> result
            is CommonResult.Error -> CommonResult.Error(TransactionFlowState.Failure(result.error))
        }
    }

    private suspend fun handleRecoveryError(error: MposError): CommonResult<Transaction, MposError> {
        // With no recovery handler, the finalize error is returned unchanged.
        if (recoveryHandler == null) {
            return CommonResult.Error(error)
        }

        val result = TransactionRecovery.recoverFromFailedExecute(
            transaction,
            profiler,
            Profiler.Category.TRANSACTION_PROCESSING_FINALIZE_RECOVERY,
            locale,
            recoveryHandler,
            error
        )

        // A failed recovery still reports the original finalize error.
        return when (result) {
            is CommonResult.Success -> result
            is CommonResult.Error -> CommonResult.Error(error)
        }
    }

    private fun Transaction.isStatusPending(): Boolean =
        when (status) {
            TransactionStatus.APPROVED,
            TransactionStatus.ACCEPTED,
            TransactionStatus.DECLINED ->
                false
            else ->
                true
        }

    private suspend fun displayResultOnAccessory() {
        val formattedAmount = CurrencyWrapper(transaction.currency).formatAmountAndCurrency(transaction.amount)
        // A failed display is only logged; the approved or declined result is still returned.
        paymentTextDisplayerHelper.displayStatusPromptAndAwait(
            workflow.finalPrompt,
            transaction,
            formattedAmount
        ).ignoreResult("Error during displaying result on accessory should not prevent transaction to be finalized")
    }

}
