/*
 * Turns the callback-based execute, finalize and void calls of a TransactionProcessor into suspend
 * functions that return a CommonResult. Each function checks for cancellation, suspends, hands the
 * processor an anonymous listener and resumes with Success carrying the listener's transaction or
 * Error carrying its MposError. The transaction passed to any failure callback is dropped, so
 * callers only see the error.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError
import io.mpos.shared.CommonResult
import io.mpos.shared.processors.TransactionProcessor
import io.mpos.transactions.Transaction
import kotlinx.coroutines.ensureActive
import java.util.Locale
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object TransactionProcessorAwait {
    suspend fun executeTransactionAwait(
        processor: TransactionProcessor,
        transaction: Transaction,
        locale: Locale
    ): CommonResult<Transaction, MposError> {
        // Throws CancellationException if the caller's job is already cancelled, because
        // suspendCoroutine does not react to cancellation once it is suspended.
        coroutineContext.ensureActive()
        // The processor must call exactly one listener method exactly once: a second resume on the
        // same continuation throws IllegalStateException, and no call leaves the coroutine
        // suspended.
        return suspendCoroutine { continuation ->
            processor.executeTransaction(
                transaction,
                locale,
                object : TransactionStatusListener {
                    override fun onSuccess(executedTransaction: Transaction) {
                        continuation.resume(CommonResult.Success(executedTransaction))
                    }

                    override fun onFailure(backendTransaction: Transaction, error: MposError) {
                        continuation.resume(CommonResult.Error(error))
                    }
                })
        }
    }

    suspend fun finalizeTransactionAwait(
        processor: TransactionProcessor,
        transaction: Transaction,
        locale: Locale
    ): CommonResult<Transaction, MposError> {
        coroutineContext.ensureActive()
        return suspendCoroutine { continuation ->
            processor.finalizeTransaction(
                transaction,
                locale,
                object : TransactionUpdateListener {
                    override fun onSuccess(transaction: Transaction) {
                        continuation.resume(CommonResult.Success(transaction))
                    }

                    override fun onFailure(finalizeFailedTransaction: Transaction, finalizeError: MposError) {
                        continuation.resume(CommonResult.Error(finalizeError))
                    }
                })
        }
    }

    suspend fun voidTransactionAwait(
        processor: TransactionProcessor,
        transaction: Transaction,
        locale: Locale
    ): CommonResult<Transaction, MposError> {
        coroutineContext.ensureActive()
        return suspendCoroutine { continuation ->
            processor.voidTransaction(
                transaction,
                locale,
                object : TransactionFailureListener {
                    override fun success(transaction: Transaction) {
                        continuation.resume(CommonResult.Success(transaction))
                    }

                    // The void listener names its methods success and failure rather than
                    // onSuccess and onFailure, but maps them to CommonResult the same way.
                    override fun failure(voidFailedTransaction: Transaction, error: MposError) {
                        continuation.resume(CommonResult.Error(error))
                    }
                }
            )
        }
    }
}
