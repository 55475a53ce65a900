/*
 * Tries to void a transaction and maps the outcome to a VoidRecoveryResult, mutating the shared
 * DefaultTransaction along the way. recover first sends the void. A backend response is merged
 * into the transaction and its status checked. A server error instead triggers a status lookup,
 * whose result is merged and checked the same way. Only a Failed result with
 * TRANSACTION_VOID_INCONCLUSIVE can then lead to scheduleAutoReversal, which also overwrites the
 * transaction's status and status details.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.featuretoggles.FeatureToggleManager
import io.mpos.featuretoggles.SdkFeatureToggle
import io.mpos.provider.ProviderOptions
import io.mpos.shared.CommonResult
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.helper.Profiler
import io.mpos.shared.processors.OnlineTransactionProcessor
import io.mpos.shared.processors.TransactionProcessor
import io.mpos.shared.processors.sydatra.VoidQueue
import io.mpos.shared.transactions.BaseTransaction
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.shared.transactions.DefaultTransactionStatusDetails
import io.mpos.transactions.Transaction
import io.mpos.transactions.TransactionStatus
import io.mpos.transactions.TransactionStatusDetailsCodes
import io.mpos.transactions.TransactionType

import java.util.Locale

/*
 * Voids a transaction and, if the void fails with a server error, looks up the transaction's backend status.
 *
 * When the outcome stays inconclusive for a charge and persisted auto-reversal is enabled, the
 * transaction is handed to the void queue for a deferred reversal.
 */
class VoidWithRecoveryFragment(
    private val transactionProcessor: TransactionProcessor,
    private val transaction: DefaultTransaction,
    private val locale: Locale,
    private val profiler: Profiler,
    private val fallbackHandler: TransactionLookup?,
    private val voidQueue: VoidQueue,
    private val providerOptions: ProviderOptions,
    private val featureToggleManager: FeatureToggleManager
) {
    /**
     * Example: the void fails with a server error and the lookup also fails, giving
     * Failed(TRANSACTION_VOID_INCONCLUSIVE). For a CHARGE with the persisted auto-reversal toggle
     * on and an OnlineTransactionProcessor, the void is queued and
     * Failed(TRANSACTION_REVERSAL_SCHEDULED) is returned. If queuing fails, the inconclusive
     * result is returned as is.
     */
    suspend fun recover(): VoidRecoveryResult {
        val result = when (val voidResult = lookupTransaction()) {
            is CommonResult.Success -> evaluateVoidResponse(voidResult.value)
            is CommonResult.Error -> handleVoidFailure(voidResult.error)
        }
        // Conditions are checked left to right, so the feature toggle is consulted only for
        // inconclusive results; Completed, Recovered and other failures never reach the void
        // queue.
        return if (isInconclusive(result) && isAutoReversalEligible(transaction) && transactionProcessor is OnlineTransactionProcessor) {
            (scheduleAutoReversal() ?: result)
        } else {
            result
        }
    }

    private fun evaluateVoidResponse(backendTransaction: Transaction): VoidRecoveryResult {
        "backend transaction: $backendTransaction"
        // The status check below reads the local transaction after this merge, not
        // backendTransaction directly.
        transaction.mergeWithTransaction(backendTransaction)
        return when {
            // A successful void response counts only when the merged status is DECLINED, ERROR or
            // ABORTED. Any other status, e.g. APPROVED, yields SERVER_INVALID_RESPONSE, which
            // isInconclusive rejects, so no auto-reversal follows.
            isDeclinedOrFailed(transaction) -> VoidRecoveryResult.Completed
            else -> {
                profiler.event(VOID_RECOVERY_CATEGORY, "DoubleCharge/InconclusiveInvalidStatus/${transaction.status}")
                VoidRecoveryResult.Failed(
                    DefaultMposError(
                        ErrorType.SERVER_INVALID_RESPONSE,
                        "transaction was not voided correctly (void response is success, but tx is not declined/aborted/error)"
                    )
                )
            }
        }
    }

    /**
     * Despite its name, this sends the void request through the processor and returns either the
     * backend transaction or the void error.
     */
    private suspend fun lookupTransaction(): CommonResult<Transaction, MposError> {
        return TransactionProcessorAwait.voidTransactionAwait(
            processor = transactionProcessor,
            transaction = transaction,
            locale = locale
        )
    }

    private suspend fun handleVoidFailure(error: MposError): VoidRecoveryResult {
        return when {
            // For a non-server error, or when no lookup handler is given, the void's own error is
            // returned and the transaction status is left untouched.
            !ErrorTypeClassifier.isServerError(error) || fallbackHandler == null -> VoidRecoveryResult.Failed(error)
            else -> {
                // The transaction is marked INCONCLUSIVE with the void error before the lookup, so
                // it keeps that state if the lookup fails; a successful lookup merges the backend
                // status over it.
                transaction.status = TransactionStatus.INCONCLUSIVE
                transaction.error = error

                when (val result = lookupWithRetry(fallbackHandler)) {
                    is CommonResult.Success -> evaluateLookupResult(
                        category = VOID_RECOVERY_CATEGORY,
                        backendTransaction = result.value,
                        error = error
                    )
                    is CommonResult.Error -> {
                        // Both void and lookup failed, so the result is the inconclusive error
                        // that makes recover consider auto-reversal.
                        profiler.event(VOID_RECOVERY_CATEGORY, "DoubleCharge/InconclusiveNoConnection")
                        VoidRecoveryResult.Failed(
                            DefaultMposError(
                                ErrorType.TRANSACTION_VOID_INCONCLUSIVE,
                                "void and lookup unsuccessful, tx may be approved/accepted/pending"
                            )
                        )
                    }
                }
            }
        }
    }

    private fun evaluateLookupResult(
        category: Profiler.Category,
        backendTransaction: Transaction,
        error: MposError
    ): VoidRecoveryResult {
        transaction.mergeWithTransaction(backendTransaction)
        if (isDeclinedOrFailed(transaction)) {
            return VoidRecoveryResult.Completed
        }
        // An expired session that rejected the void while the backend reports APPROVED counts as
        // recovered; the same APPROVED status with any other void error falls through to the
        // inconclusive failure.
        if (error.errorType == ErrorType.TRANSACTION_SESSION_EXPIRED && transaction.status == TransactionStatus.APPROVED) {
            profiler.event(category, "DoubleCharge/RecoveredDeclinedVoid")
            return VoidRecoveryResult.Recovered
        }
        profiler.event(category, "DoubleCharge/InconclusiveUnhandledStatus/${transaction.status}")
        // This inconclusive error also qualifies for auto-reversal in recover.
        return VoidRecoveryResult.Failed(
            DefaultMposError(
                ErrorType.TRANSACTION_VOID_INCONCLUSIVE,
                "void unsuccessful, tx is still approved/accepted/pending"
            )
        )
    }

    /**
     * Delegates to the top-level lookupTransaction, not the private method of the same name,
     * passing the fallback handler and a no-op message delegate so any lookup messages are
     * discarded.
     */
    private suspend fun lookupWithRetry(fallback: TransactionLookup): CommonResult<Transaction, MposError> {
        return lookupTransaction(
            transactionLookup = fallback,
            profiler = profiler,
            transaction = transaction,
            profileCategory = VOID_RECOVERY_CATEGORY,
            locale = locale,
            messageDelegate = { } // No-op in void recovery
        )
    }

    private suspend fun scheduleAutoReversal(): VoidRecoveryResult? {
        // A false return means nothing was queued, and the transaction is left as it is.
        val scheduled = voidQueue.scheduleVoid(transaction.identifier, VoidQueue.VoidReason.INCONCLUSIVE_STATUS, providerOptions)
        return when {
            scheduled -> {
                profiler.event(VOID_RECOVERY_CATEGORY, "DoubleCharge/AutoReversal")
                // Once queued, the transaction is reported as ERROR with autoreversal details even
                // though the backend outcome is still inconclusive.
                transaction.status = TransactionStatus.ERROR
                transaction.statusDetails = DefaultTransactionStatusDetails(
                    TransactionStatusDetailsCodes.ERROR_AUTOREVERSAL_INCONCLUSIVE,
                    "Transaction will be reverted",
                    "Autoreversal is scheduled for reverting the transaction"
                )
                VoidRecoveryResult.Failed(
                    DefaultMposError(
                        ErrorType.TRANSACTION_REVERSAL_SCHEDULED,
                        "Autoreversal is scheduled for reverting the transaction"
                    )
                )
            }
            else -> {
                profiler.event(VOID_RECOVERY_CATEGORY, "DoubleCharge/FailedScheduleVoid")
                // Returning null lets recover fall back to the original inconclusive result.
                null
            }
        }
    }

    private fun isDeclinedOrFailed(candidate: BaseTransaction): Boolean {
        // Any status other than these three, including INCONCLUSIVE and APPROVED, means the
        // transaction is not treated as voided.
        return when (candidate.status) {
            TransactionStatus.DECLINED,
            TransactionStatus.ERROR,
            TransactionStatus.ABORTED -> true
            else -> false
        }
    }

    private fun isInconclusive(result: VoidRecoveryResult): Boolean {
        // Matches on error type only, so Failed results carrying the original void error or
        // SERVER_INVALID_RESPONSE are excluded.
        return result is VoidRecoveryResult.Failed && result.error.errorType == ErrorType.TRANSACTION_VOID_INCONCLUSIVE
    }

    private fun isAutoReversalEligible(candidate: DefaultTransaction): Boolean {
        // Non-CHARGE transactions are never auto-reversed, whatever the toggle says.
        return featureToggleManager.isFeatureEnabled(SdkFeatureToggle.MOBILE_SDK_PERSISTED_AUTO_REVERSAL_JVM) && candidate.type == TransactionType.CHARGE
    }

    companion object {
        /**
         * Every profiler event in this class uses this category, and the lookup receives it as
         * profileCategory.
         */
        private val VOID_RECOVERY_CATEGORY = Profiler.Category.TRANSACTION_PROCESSING_VOID_RECOVERY
    }
}
