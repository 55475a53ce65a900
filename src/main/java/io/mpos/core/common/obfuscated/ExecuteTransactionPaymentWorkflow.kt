/*
 * Runs the execute step of a payment. It marks the transaction as awaiting execution, shows a
 * processing prompt, sends the transaction to the processor, and turns the returned transaction
 * into a flow state. All of this runs inside the executor's profiled block, and every branch
 * returns a CommonResult from that block. A failed execute goes to the recovery handler when one
 * was supplied, but if recovery also fails the original error is kept. The server's answer is
 * merged into the local transaction before its status is switched on, so every later check reads
 * the merged status and detail codes.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.payment.PaymentAccessoryFeatures
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.logger.logError
import io.mpos.paymentdetails.PaymentDetailsScheme
import io.mpos.shared.CommonResult
import io.mpos.shared.helper.Profiler
import io.mpos.shared.localization.LocalizationPrompt
import io.mpos.shared.paymentdetails.DefaultPaymentDetails
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper
import io.mpos.shared.provider.ProcessingOptions
import io.mpos.shared.transactions.DefaultDccDetails
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.shared.transactions.TransactionFlags
import io.mpos.transactions.Transaction
import io.mpos.transactions.TransactionMode
import io.mpos.transactions.TransactionState
import io.mpos.transactions.TransactionStatus
import io.mpos.transactions.TransactionStatusDetailsCodes

import java.util.EnumSet

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class ExecuteTransactionPaymentWorkflow @JvmOverloads constructor(
    transaction: DefaultTransaction,
    workflow: AbstractPaymentWorkflow,
    private val recoveryHandler: TransactionLookup?,
    transactionListener: DefaultTransactionListener?,
    private val paymentTextDisplayerHelper: PaymentDisplayModule,
    profiler: Profiler,
    scope: CoroutineScope = CoroutineScope(Dispatchers.Unconfined),

    ) : WorkflowFragment(transaction, workflow, transactionListener, profiler, scope) {

    /**
     * Shares the transaction, the listener and the base fragment's completion deferred with this
     * step, and files its timing under the execute profiling category.
     */
    private val executor = WorkflowFragmentContext(
        "execute transaction",
        scope,
        Profiler.Category.TRANSACTION_PROCESSING_EXECUTE,
        transaction,
        transactionListener,
        getCompletionDeferred(),
        profiler

    )

    override fun start() {
        executor.runProfiled {
            transaction.propagateStateChange(TransactionState.AWAITING_EXECUTION)
            val promptResult = showProcessingPrompt()
            // A prompt failure returns before any request is sent, so no authorization is
            // attempted when the display step fails.
            if(promptResult is CommonResult.Error) return@runProfiled promptResult
            val executionResult = TransactionProcessorAwait.executeTransactionAwait(transactionProcessor, transaction, locale)
            // Recovery is tried only on an execute error; a Success passes through unchanged.
            val authorizationResult = when(executionResult) {
                is CommonResult.Success -> executionResult
                is CommonResult.Error -> recoverFromError(executionResult.error)
            }
            return@runProfiled when(authorizationResult) {
                is CommonResult.Success -> handleAuthorizationResult(transaction, authorizationResult.value)
                is CommonResult.Error -> mapError(authorizationResult.error)
            }
        }
    }

    private suspend fun showProcessingPrompt(): CommonResult<Unit, TransactionFlowState> {
        // With quick chip enabled and a card still present, a remove-card prompt is chosen;
        // otherwise a plain processing prompt is used. In both cases the override-default-prompts
        // behavior swaps in the authorizing wording. For example, with quick chip on, a card
        // present and override set, the prompt is AUTHORIZING_TRANSACTION_REMOVE_CARD.
        val prompt = if (isQuickChipEnabled() && transaction.accessory.isCardPresent()) {
            if (isOverridingDefaultPrompts()) LocalizationPrompt.AUTHORIZING_TRANSACTION_REMOVE_CARD else LocalizationPrompt.REMOVE_CARD_WITH_PROCESSING
        } else {
            if (isOverridingDefaultPrompts()) LocalizationPrompt.AUTHORIZING_TRANSACTION else LocalizationPrompt.PROCESSING_TRANSACTION
        }

        return when(val result = paymentTextDisplayerHelper.displayPromptAndAwait(prompt, transaction)) {
            is CommonResult.Success -> result
            is CommonResult.Error -> CommonResult.Error(TransactionFlowState.Failure(result.error))
        }
    }

    private suspend fun recoverFromError(error: MposError): CommonResult<Transaction, MposError> {
        // Without a recovery handler, the execute error is returned as is.
        val handler = recoveryHandler ?: return CommonResult.Error(error)
        // A recovery error is dropped, and the caller sees the original execute error instead.
        return when(val result = TransactionRecovery.recoverFromFailedExecute(transaction, profiler, Profiler.Category.TRANSACTION_PROCESSING_EXECUTE_RECOVERY, locale, handler, error)) {
            is CommonResult.Success -> result
            is CommonResult.Error -> CommonResult.Error(error)
        }
    }

    private fun mapError(error: MposError): CommonResult.Error<TransactionFlowState> {
        return when {
            // Retryable errors become an unable-to-go-online state; every other error becomes a
            // plain failure.
            ErrorTypeClassifier.isRetryableError(error) -> TransactionFlowState.createUnableToGoOnline(error)

            else -> TransactionFlowState.createFailure(error)
        }
    }

    private fun handleAuthorizationResult(
        transaction: DefaultTransaction,
        authorizationResult: Transaction
    ): CommonResult<TransactionFlowState, TransactionFlowState> {
        // Status summaries of both transactions; built but not emitted
        val oldStatusMessage = "after authorization, old transaction status: ${transaction.status}, ${transaction.statusDetails}"
        val returnedStatusMessage = "after authorization, returned transaction status: ${authorizationResult.status}, ${authorizationResult.statusDetails.code}"

        // The supported schemes are read before the merge, so a replacement is rebuilt from the
        // pre-merge DCC details. The cast throws if dccDetails is not a DefaultDccDetails.
        val schemes = (transaction.dccDetails as DefaultDccDetails).supportedSchemes

        transaction.mergeWithTransaction(authorizationResult)

        val paymentDetails = transaction.paymentDetails as DefaultPaymentDetails
        // Takes the ARPC from the merged payment details' ICC data and applies it to the
        // transaction's receipt details.
        PaymentHelper.applyReceiptDetailsFromIccData(PaymentDetailsIccWrapper(paymentDetails).dataArpc, transaction)

        return when (transaction.status) {
            TransactionStatus.ACCEPTED -> {
                // ACCEPTED counts as an approval only in offline mode; in any other mode it is
                // treated as an invalid server response.
                if (transaction.mode == TransactionMode.OFFLINE) {
                    CommonResult.Success(TransactionFlowState.Approved)
                }
                else {
                    unexpectedStatusError(transaction)
                }
            }
            TransactionStatus.APPROVED -> CommonResult.Success(TransactionFlowState.Approved)
            TransactionStatus.PENDING -> CommonResult.Success(TransactionFlowState.Pending)
            TransactionStatus.DECLINED -> CommonResult.Success(TransactionFlowState.Declined)
            // An INITIALIZED status after execute means either an online PIN request or a replaced
            // transaction.
            TransactionStatus.INITIALIZED -> handleDccReplacement(transaction, schemes)
            TransactionStatus.ERROR -> handleProcessingError(transaction)
            else -> unexpectedStatusError(transaction)
        }
    }

    private fun handleDccReplacement(
        transaction: DefaultTransaction,
        schemes: EnumSet<PaymentDetailsScheme>
    ): CommonResult<TransactionFlowState, TransactionFlowState> {
        val statusCode = transaction.statusDetails.code
        // Example: a status code of INITIALIZED_TRANSACTION_REQUEST_PIN with an accessory that has
        // SCA online PIN support gives RequestOnlinePin. The same code without that support makes
        // isPinNotSupported true, so it falls into the replacement branch.
        return if (TransactionStatusDetailsCodes.INITIALIZED_TRANSACTION_REQUEST_PIN == statusCode && supportsOnlinePin(transaction)) {
            CommonResult.Success(TransactionFlowState.RequestOnlinePin(transaction))
        } else if (statusCode.isTransactionReplaced() || isPinNotSupported(transaction)) {
            // Restores DCC details from the pre-merge schemes and moves the accessory to the
            // previous transaction. It then marks this transaction as a replacement, so the
            // Replaced state carries both transactions.
            transaction.dccDetails = DefaultDccDetails.fromSupportedSchemes(schemes)
            transaction.previousTransaction.accessory = transaction.accessory
            transaction.transactionGeneration = TransactionFlags.TransactionGeneration.REPLACEMENT
            CommonResult.Success(TransactionFlowState.Replaced(transaction, transaction.previousTransaction))
        } else {
            // Any other INITIALIZED detail code is logged and reported as a server error.
            val failureReason = "Transaction status is INITIALIZED after /payment. High chance backend returned 500 Internal Error."
            logError(TAG, failureReason)
            TransactionFlowState.createFailure(ErrorType.SERVER_ERROR, failureReason)
        }
    }

    private fun handleProcessingError(transaction: DefaultTransaction): CommonResult.Error<TransactionFlowState> {
        return when {
            // Connection codes are checked before the AVS code, and anything unmatched becomes a
            // generic server error.
            isConnectionError(transaction) -> TransactionFlowState.createUnableToGoOnline(ErrorType.SERVER_GATEWAY_UNAVAILABLE, "Processing gateway was not able to contact the issuer for online authorization")
            isAvsError() -> TransactionFlowState.createFailure(ErrorType.TRANSACTION_DECLINED, "The transaction was declined because of AVS error")
            else -> TransactionFlowState.createFailure(ErrorType.SERVER_ERROR, "server returned with a transaction handling error while executing the transaction")
        }
    }

    private fun unexpectedStatusError(transaction: DefaultTransaction): CommonResult.Error<TransactionFlowState> = TransactionFlowState.createFailure(
        ErrorType.SERVER_INVALID_RESPONSE, "server incorrectly returned state " + transaction.status + " during execute")

    /**
     * Repeats the PIN-request code check, so this is true only for that code on an accessory
     * without online PIN support.
     */
    private fun isPinNotSupported(transaction: DefaultTransaction): Boolean =
        TransactionStatusDetailsCodes.INITIALIZED_TRANSACTION_REQUEST_PIN == transaction.statusDetails.code && !supportsOnlinePin(transaction)

    private fun supportsOnlinePin(transaction: DefaultTransaction): Boolean =
        transaction.accessory.paymentAccessoryFeatures.contains(PaymentAccessoryFeatures.SCA_ONLINE_PIN_SUPPORT)

    /**
     * Matches either processor connection error or processor no-response.
     */
    private fun isConnectionError(transaction: Transaction): Boolean{
        return transaction.statusDetails.code == TransactionStatusDetailsCodes.ERROR_PROCESSOR_CONNECTION_ERROR || transaction.statusDetails.code == TransactionStatusDetailsCodes.ERROR_PROCESSOR_CONNECTION_NO_RESPONSE
    }

    private fun isAvsError(): Boolean {
        // Reads the fragment's own transaction property rather than a parameter. start passes that
        // same object down, so it sees the merged status.
        return transaction.statusDetails.code == TransactionStatusDetailsCodes.ERROR_AVS_UNAVAILABLE
    }

    private fun isOverridingDefaultPrompts(): Boolean {
        // Reads the configured accessory behaviors to decide whether the default terminal prompt
        // wording is overridden.
        return configuration.processingOptionsContainer.accessoryBehaviors.contains(ProcessingOptions.Behavior.OVERRIDE_DEFAULT_TERMINAL_PROMPTS)
    }

    companion object {
        /**
         * Log tag used when an INITIALIZED status cannot be resolved.
         */
        private const val TAG = "ExecuteTransactionPaymentWorkflowFragment"
    }
}
