/*
 * Runs the execute step of a payment transaction. It marks the transaction as awaiting execution,
 * shows a processing prompt, submits the transaction through TransactionAwaiters and maps the
 * returned transaction's status to a TransactionOutcome. The whole sequence runs inside
 * SelectRace.raceAwait with a WorkflowFragmentContext built from the same scope, listener,
 * profiler and transaction as the base flow. A failed execute call is first passed to an optional
 * lookup-based recovery, and a remaining error is classified as retryable or plain failure. On
 * success the local transaction is merged with the returned one, and its status picks completion,
 * abort, cancel, online PIN request, replacement or an error.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.payment.PaymentAccessoryFeatures
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.logger.logError
import io.mpos.shared.CommonResult
import io.mpos.shared.helper.Profiler
import io.mpos.shared.localization.LocalizationPrompt
import io.mpos.shared.paymentdetails.DefaultPaymentDetails
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper
import io.mpos.shared.provider.ProcessingOptions
import io.mpos.shared.transactions.BaseTransaction
import io.mpos.shared.transactions.DefaultDccDetails
import io.mpos.shared.transactions.DefaultSurchargeDetails
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.shared.transactions.TransactionFlags
import io.mpos.transactions.TransactionMode
import io.mpos.transactions.TransactionState
import io.mpos.transactions.TransactionStatus
import io.mpos.transactions.TransactionStatusDetailsCodes
import io.mpos.transactions.TransactionType

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * The default scope uses Dispatchers.Unconfined, so coroutines started in it begin on the calling
 * thread until their first suspension.
 */
@Suppress("LargeClass")
internal class ExecuteTransactionWorkflow @JvmOverloads constructor(
    transaction: DefaultTransaction,
    transactionHandler: TransactionHandler,
    private val recoveryHandler: TransactionLookup?,
    listener: FragmentListener?,
    private val promptHandler: CompletionNotifier,
    profiler: Profiler,
    scope: CoroutineScope =
        CoroutineScope(
            Dispatchers.Unconfined,
        ),
) : AbstractTransactionFlow(transaction, transactionHandler, listener, profiler, scope) {

    /**
     * Built once at construction, so aborted() is evaluated here and the context keeps that value
     * for the life of the workflow.
     */
    private val executor =
        WorkflowFragmentContext(
            workflowName = "execute transaction",
            scope = scope,
            profilerCategory = Profiler.Category.TRANSACTION_PROCESSING_EXECUTE,
            transaction = transaction,
            listener = listener,
            aborted = aborted(),
            profiler = profiler,
        )

    /**
     * The steps run in a fixed order: state change, prompt, then the execute call. A prompt error
     * returns early from the race block, so the transaction is never submitted.
     */
    override fun execute() {
        SelectRace.raceAwait(executor) {
            transaction.propagateStateChange(TransactionState.AWAITING_EXECUTION)

            // Any non-error prompt result is ignored; only a failure changes the flow.
            when (val promptResult = promptAndProcess()) {
                is CommonResult.Error -> return@raceAwait promptResult
                else -> { }
            }

            // An error from the execute call is replaced by the recovery result, so a success here
            // means either the call or the recovery produced a transaction.
            val executeResult =
                TransactionAwaiters.executeTransactionAwait(processor(), transaction, locale())
                    .let { r ->
                        when (r) {
                            is CommonResult.Success -> r
                            is CommonResult.Error -> recoverExecution(r.error)
                        }
                    }

            // The local transaction and the transaction returned by the server are both handed on,
            // because the first is merged with the second.
            when (executeResult) {
                is CommonResult.Success -> handleAuthorizationResult(transaction, executeResult.value)
                is CommonResult.Error -> classifyError(executeResult.error)
            }
        }
    }

    /**
     * Shows the processing prompt matching the card state and the terminal prompt settings,
     * and wraps a failure as a [TransactionOutcome].
     */
    private suspend fun promptAndProcess(): CommonResult<Unit, TransactionOutcome> {
        // For example, card-present mode with a present card and no override behavior gives
        // REMOVE_CARD_WITH_PROCESSING. No present card with the override behavior gives
        // AUTHORIZING_TRANSACTION.
        val promptId =
            if (isCardPresentMode && transaction.accessory != null && transaction.accessory.isCardPresent) {
                if (overridesTerminalPrompts()) {
                    LocalizationPrompt.AUTHORIZING_TRANSACTION_REMOVE_CARD
                } else {
                    LocalizationPrompt.REMOVE_CARD_WITH_PROCESSING
                }
            } else if (overridesTerminalPrompts()) {
                LocalizationPrompt.AUTHORIZING_TRANSACTION
            } else {
                LocalizationPrompt.PROCESSING_TRANSACTION
            }

        return if (transaction.isEbtBalanceInquiry) {
            // Balance inquiries show the prompt without status
            displayPromptWithoutStatus(promptHandler, promptId, transaction, TransactionType.BALANCE_INQUIRY)
        } else {
            displayPrompt(promptHandler, promptId, transaction)
        }.mapError {
            TransactionOutcome.Failure(it)
        }
    }

    /**
     * Without a recoveryHandler the original error is returned as is. Otherwise a lookup runs
     * under the recovery profiler category, and if it fails, its own error is dropped in favour of
     * the original execute error.
     */
    private suspend fun recoverExecution(
        error: MposError,
    ): CommonResult<BaseTransaction, MposError> {
        val local = recoveryHandler ?: return CommonResult.Error(error)
        return recoverLookup(
            transaction,
            profiler(),
            Profiler.Category.TRANSACTION_PROCESSING_EXECUTE_RECOVERY,
            locale(),
            local,
            error,
        ).mapError { error }
    }

    /**
     * Whether the outcome may be retried is decided only by ErrorMapping.isRetryableError on the
     * error.
     */
    private fun classifyError(error: MposError): CommonResult.Error<TransactionOutcome> =
        if (ErrorMapping.isRetryableError(error)) {
            TransactionOutcome.factory.retryableFailure(error)
        } else {
            TransactionOutcome.factory.failure(error)
        }

    /**
     * The transaction parameter is the local transaction, which is updated in place; transaction1
     * is the one returned by the execute call.
     */
    private fun handleAuthorizationResult(
        transaction: DefaultTransaction,
        transaction1: BaseTransaction,
    ): CommonResult<TransactionOutcome, TransactionOutcome> {
        val oldStatusMessage =
            "after authorization, old transaction status: " +
                transaction.status +
                ", " +
                transaction.statusDetails
        val newStatusMessage =
            "after authorization, returned transaction status: " +
                transaction1.status +
                ", " +
                transaction1.statusDetails.code

        val surchargeEnabled = transaction.defaultSurchargeDetails.surchargeEnabled

        val dccDetails = transaction.dccDetails
        // The cast throws ClassCastException if dccDetails is not a DefaultDccDetails.
        val supportedSchemes = (dccDetails as DefaultDccDetails).supportedSchemes

        // Surcharge and DCC settings are read before the merge so they can be restored
        // on a replacement transaction.
        transaction.mergeWithTransaction(transaction1)

        // ICC receipt data is read after the merge, so it comes from the merged payment details.
        val paymentDetails = transaction.paymentDetails
        applyIccReceiptDetails(
            PaymentDetailsIccWrapper(paymentDetails as DefaultPaymentDetails).dataArpc,
            transaction,
        )

        // The status read here is the merged status, not the status the local transaction had
        // before execution.
        return when (transaction.status) {
            // ACCEPTED counts as completed only in offline mode; an online transaction in this
            // state is treated as an invalid server response.
            TransactionStatus.ACCEPTED ->
                if (transaction.mode == TransactionMode.OFFLINE) {
                    CommonResult.Success(TransactionOutcome.Completed)
                } else {
                    invalidResponseResult(transaction)
                }

            TransactionStatus.APPROVED -> CommonResult.Success(TransactionOutcome.Completed)

            // PENDING and DECLINED are returned as successes carrying Aborted and Cancelled
            // outcomes, not as errors.
            TransactionStatus.PENDING -> CommonResult.Success(TransactionOutcome.Aborted)

            TransactionStatus.DECLINED -> CommonResult.Success(TransactionOutcome.Cancelled)

            // A PIN request leads to RequestOnlinePin only when the accessory supports online PIN.
            // A PIN request without that support falls to the replacement branch through
            // isPinUnsupported.
            TransactionStatus.INITIALIZED ->
                if (TransactionStatusDetailsCodes.INITIALIZED_TRANSACTION_REQUEST_PIN == transaction.statusDetails.code &&
                    transaction.supportsOnlinePin()
                ) {
                    CommonResult.Success(TransactionOutcome.RequestOnlinePin(transaction))
                } else if (transaction.statusDetails.code.isTransactionReplaced || isPinUnsupported(transaction)) {
                    // The DCC and surcharge settings saved before the merge are rebuilt here, the
                    // accessory is copied to the previous transaction and the generation is marked
                    // REPLACEMENT before both transactions are returned.
                    transaction.dccDetails = DefaultDccDetails.fromSupportedSchemes(supportedSchemes)
                    transaction.surchargeDetails =
                        DefaultSurchargeDetails.fromSurchargeEnabled(surchargeEnabled)
                    transaction.previousTransaction.accessory = transaction.accessory
                    transaction.setTransactionGeneration(
                        TransactionFlags.TransactionGeneration.REPLACEMENT,
                    )
                    CommonResult.Success(TransactionOutcome.Replaced(transaction, transaction.previousTransaction))
                } else {
                    // Any other INITIALIZED details code is reported as a non-retryable server
                    // error and logged.
                    val errorMessage =
                        "Transaction status is INITIALIZED after /payment. High chance backend returned 500 Internal Error."
                    logError("ExecuteTransactionPaymentWorkflowFragment", errorMessage)
                    TransactionOutcome.factory.failure(
                        ErrorType.SERVER_ERROR,
                        errorMessage,
                    )
                }

            TransactionStatus.ERROR -> connectionErrorResult(transaction)

            else -> invalidResponseResult(transaction)
        }
    }

    /**
     * The checks run in order: a processor connection code gives a retryable gateway-unavailable
     * failure, an AVS-unavailable code gives a declined failure, and anything else gives a server
     * error.
     */
    private fun connectionErrorResult(transaction: DefaultTransaction): CommonResult.Error<TransactionOutcome> {
        val message: String
        return when {
            isConnectionError(transaction) -> {
                message = "Processing gateway was not able to contact the issuer for online authorization"
                TransactionOutcome.factory.retryableFailure(ErrorType.SERVER_GATEWAY_UNAVAILABLE, message)
            }
            isAvsError() -> {
                message = "The transaction was declined because of AVS error"
                TransactionOutcome.factory.failure(ErrorType.TRANSACTION_DECLINED, message)
            }
            else -> {
                message = "server returned with a transaction handling error while executing the transaction"
                TransactionOutcome.factory.failure(ErrorType.SERVER_ERROR, message)
            }
        }
    }

    /**
     * For example, an online ACCEPTED transaction yields the message "server incorrectly returned
     * state ACCEPTED during execute".
     */
    private fun invalidResponseResult(transaction: DefaultTransaction): CommonResult.Error<TransactionOutcome> {
        val message =
            "server incorrectly returned state " +
                transaction.status +
                " during execute"
        return TransactionOutcome.factory.failure(ErrorType.SERVER_INVALID_RESPONSE, message)
    }

    /**
     * Returns the exact opposite of the PIN condition in the online PIN branch, so every
     * PIN-request code takes one of those two branches.
     */
    private fun isPinUnsupported(transaction: DefaultTransaction): Boolean {
        return TransactionStatusDetailsCodes.INITIALIZED_TRANSACTION_REQUEST_PIN == transaction.statusDetails.code &&
            !transaction.supportsOnlinePin()
    }

    /**
     * Depends only on whether the transaction's accessory lists SCA_ONLINE_PIN_SUPPORT among its
     * payment accessory features.
     */
    private fun DefaultTransaction.supportsOnlinePin(): Boolean {
        return this.accessory.paymentAccessoryFeatures.contains(PaymentAccessoryFeatures.SCA_ONLINE_PIN_SUPPORT)
    }

    /**
     * Both processor connection codes count as a connection error, and each leads to a retryable
     * failure.
     */
    private fun isConnectionError(transaction: BaseTransaction): Boolean {
        return transaction.statusDetails.code == TransactionStatusDetailsCodes.ERROR_PROCESSOR_CONNECTION_ERROR ||
            transaction.statusDetails.code ==
            TransactionStatusDetailsCodes.ERROR_PROCESSOR_CONNECTION_NO_RESPONSE
    }

    private fun isAvsError(): Boolean =
        transaction.statusDetails.code == TransactionStatusDetailsCodes.ERROR_AVS_UNAVAILABLE

    /**
     * The provider's accessory behaviors are read on every call, so a change in the processing
     * options affects the next prompt chosen.
     */
    private fun overridesTerminalPrompts(): Boolean =
        provider().processingOptionsContainer.accessoryBehaviors
            .contains(ProcessingOptions.Behavior.OVERRIDE_DEFAULT_TERMINAL_PROMPTS)

    companion object
}
