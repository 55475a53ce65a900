/*
 * Tries to recover a transaction after a failed execute. Errors that are not server errors come
 * back unchanged. After a server error, the transaction is marked INCONCLUSIVE and looked up again
 * under a profiler measurement, and the lookup's result is returned in place of the original
 * error.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError
import io.mpos.shared.CommonResult
import io.mpos.shared.helper.Profiler
import io.mpos.transactions.Transaction
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.transactions.TransactionStatus
import java.util.Locale
import kotlinx.coroutines.ensureActive
import kotlin.coroutines.coroutineContext

suspend internal fun DefaultTransaction.recoverLookup(
    profiler: Profiler,
    profilingCategory: Profiler.Category,
    locale: Locale?,
    transactionLookup: TransactionLookup,
    error: MposError,
): CommonResult<Transaction, MposError> {
    // Throws if the coroutine was cancelled, before the status changes or any lookup starts.
    coroutineContext.ensureActive()
    if (!ErrorTypeClassifier.isServerError(error)) {
        return CommonResult.Error(error)
    }
    // The outcome is unknown after a server error, so the transaction is queried again.
    this.status = TransactionStatus.INCONCLUSIVE
    return profiler.measureSuspending(
        category = profilingCategory,
        message = "trying to recover from failing execute, now querying transaction to continue",
        successDescriber = { _ -> "lookup transaction successful, continuing with successful flow" },
        errorDescriber = { _ -> "lookup transaction failed, continuing with error flow" },
    ) {
        // The lookup uses the transaction's own identifier, and a lookup failure replaces the
        // first error.
        transactionLookup.lookupTransaction(this.identifier, locale)
    }
}
