/*
 * Tries to recover a transaction whose execute call failed by looking it up again through a
 * TransactionLookup, measured through the Profiler. Non-retryable errors are returned unchanged;
 * otherwise the transaction is marked INCONCLUSIVE before the lookup, and the lookup's outcome
 * becomes the result.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError
import io.mpos.shared.CommonResult
import io.mpos.shared.helper.Profiler
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.transactions.Transaction
import io.mpos.transactions.TransactionStatus
import kotlinx.coroutines.ensureActive
import java.util.Locale
import kotlin.coroutines.coroutineContext

object TransactionRecovery {
    // Errors that allow recovery mark the transaction inconclusive and look it up again.
    suspend fun recoverFromFailedExecute(
        transaction: DefaultTransaction,
        profiler: Profiler,
        category: Profiler.Category,
        locale: Locale?,
        transactionLookup: TransactionLookup,
        callStackError: MposError
    ): CommonResult<Transaction, MposError> {
        coroutineContext.ensureActive()
        // A non-retryable error returns here, before any status change or lookup.
        if (!ErrorTypeClassifier.isRetryableError(callStackError)) {
            return CommonResult.Error(callStackError)
        }

        // Set before the lookup, so the status stays INCONCLUSIVE even when the lookup itself
        // fails.
        transaction.status = TransactionStatus.INCONCLUSIVE

        // A successful lookup value is rewrapped as a Success; a lookup error is returned as it
        // is, not the original callStackError.
        return runMeasuredFlow(
            profiler = profiler,
            category = category,
            beginMessage = "trying to recover from failing execute, now querying transaction to continue",
            successMessage = LookupSuccessMessage,
            errorMessage = LookupFailureMessage,
            block = {
                transactionLookup.lookupTransaction(
                    transactionLookupReference = transaction.identifier,
                    processingLocale = locale
                )
            }
        ).let { result ->
            when (result) {
                is CommonResult.Success -> CommonResult.Success(result.value)
                is CommonResult.Error -> result
            }
        }
    }

}
