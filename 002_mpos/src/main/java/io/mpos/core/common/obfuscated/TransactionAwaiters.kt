/*
 * Turns the processor's callback-based execute, finalize, void and surcharge lookup operations
 * into suspend functions that return CommonResult. Each wrapper checks cancellation first, starts
 * the operation and suspends until the listener calls back once. Success yields the transaction
 * the processor reported, or, for a lookup, that transaction paired with its surcharge details.
 * Failure yields only the MposError.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError
import io.mpos.shared.CommonResult
import io.mpos.shared.processors.OnlineTransactionProcessor
import io.mpos.shared.processors.TransactionProcessor
import io.mpos.shared.transactions.BaseTransaction
import io.mpos.transactions.SurchargeDetails
import java.util.Locale
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.ensureActive

/**
 * Suspending wrapper around [TransactionProcessor.executeTransaction].
 */
internal suspend fun TransactionProcessor.executeTransactionAwait(
    transaction: BaseTransaction,
    locale: Locale,
): CommonResult<BaseTransaction, MposError> {
    // Throws CancellationException before the processor is started if the caller is already
    // cancelled; this is the only cancellation check these wrappers make.
    coroutineContext.ensureActive()
    // suspendCoroutine ignores cancellation while waiting, so the caller resumes only when the
    // processor invokes a listener method. A second invocation would throw IllegalStateException,
    // so the listener must call back exactly once.
    return suspendCoroutine { continuation ->
        executeTransaction(
            transaction,
            locale,
            object : TransactionResultListener {
                override fun success(transaction: BaseTransaction) {
                    // The returned transaction is the one the processor hands back, which need not
                    // be the argument instance.
                    continuation.resume(CommonResult.Success(transaction))
                }

                override fun failure(
                    transaction: BaseTransaction,
                    error: MposError,
                ) {
                    // The transaction passed to failure is dropped, so callers receive only the
                    // error.
                    continuation.resume(CommonResult.Error(error))
                }
            },
        )
    }
}

/**
 * Suspending wrapper around [TransactionProcessor.finalizeTransaction].
 */
internal suspend fun TransactionProcessor.finalizeTransactionAwait(
    transaction: BaseTransaction,
    locale: Locale,
): CommonResult<BaseTransaction, MposError> {
    coroutineContext.ensureActive()
    // Follows the same pattern as the execute wrapper, but listens through
    // TransactionStatusListener.
    return suspendCoroutine { continuation ->
        finalizeTransaction(
            transaction,
            locale,
            object : TransactionStatusListener {
                override fun success(transaction: BaseTransaction) {
                    continuation.resume(CommonResult.Success(transaction))
                }

                override fun failure(
                    transaction: BaseTransaction,
                    error: MposError,
                ) {
                    continuation.resume(CommonResult.Error(error))
                }
            },
        )
    }
}

/**
 * Suspending wrapper around [TransactionProcessor.voidTransaction].
 */
internal suspend fun TransactionProcessor.voidTransactionAwait(
    transaction: BaseTransaction,
    locale: Locale,
): CommonResult<BaseTransaction, MposError> {
    coroutineContext.ensureActive()
    return suspendCoroutine { continuation ->
        voidTransaction(
            transaction,
            locale,
            object : TransactionFailureCallback {
                override fun success(transaction: BaseTransaction) {
                    continuation.resume(CommonResult.Success(transaction))
                }

                override fun failure(
                    voidFailedTransaction: BaseTransaction,
                    error: MposError,
                ) {
                    // voidFailedTransaction is discarded, so only the error reaches the caller.
                    continuation.resume(CommonResult.Error(error))
                }
            },
        )
    }
}

/**
 * Suspending wrapper around [OnlineTransactionProcessor.surchargeLookup].
 */
internal suspend fun OnlineTransactionProcessor.surchargeLookupAwait(
    transaction: BaseTransaction,
): CommonResult<SurchargeLookupResult, MposError> {
    coroutineContext.ensureActive()
    // Needs an OnlineTransactionProcessor; the base TransactionProcessor used by the other
    // wrappers offers no lookup.
    return suspendCoroutine { continuation ->
        surchargeLookup(
            transaction,
            object : SurchargeLookupListener {
                override fun success(
                    transaction: BaseTransaction,
                    surchargeDetails: SurchargeDetails,
                ) {
                    // Pairs the transaction the processor reported with its SurchargeDetails, so
                    // callers should read the transaction from the result rather than reuse their
                    // argument.
                    continuation.resume(
                        CommonResult.Success(
                            SurchargeLookupResult(
                                transaction = transaction,
                                details = surchargeDetails,
                            )
                        )
                    )
                }

                // This callback receives no transaction, so the error is the whole result.
                override fun failure(error: MposError) {
                    continuation.resume(CommonResult.Error(error))
                }
            },
        )
    }
}
