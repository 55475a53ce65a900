@file:JvmName("TransactionSuspendHelper")

package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError
import io.mpos.shared.CommonResult
import io.mpos.shared.helper.Profiler
import io.mpos.shared.processors.OnlineTransactionProcessor
import io.mpos.shared.transactions.BaseTransaction
import io.mpos.transactions.account.AccountParameters

import java.util.Locale

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Executes a transaction through the [OnlineTransactionProcessor] and suspends
 * until the result is available.
 *
 * @param processor The online processor
 * @param transaction The transaction to execute
 * @param account Account parameters
 * @param locale The locale to use
 * @return [CommonResult.Success] with the completed transaction,
 *         or [CommonResult.Error] with the error
 */
suspend fun executeTransactionAwait(
    processor: OnlineTransactionProcessor,
    transaction: BaseTransaction,
    account: AccountParameters,
    locale: Locale,
): CommonResult<BaseTransaction, MposError> {
    // suspendCoroutine is not cancellable, so cancelling the caller neither stops the processor
    // nor ends this wait. The listener must call exactly one of success or failure, once, because
    // a second resume throws IllegalStateException.
    return suspendCoroutine { continuation ->
        processor.executeTransaction(
            transaction,
            account,
            locale,
            object : TransactionResultListener {
                override fun success(transaction: BaseTransaction) {
                    continuation.resume(CommonResult.Success(transaction))
                }

                override fun failure(
                    transaction: BaseTransaction,
                    error: MposError,
                ) {
                    // The transaction handed to failure is dropped, so callers get only the error.
                    continuation.resume(CommonResult.Error(error))
                }
            },
        )
    }
}

/**
 * Registers a transaction and executes it through the [OnlineTransactionProcessor]
 * and suspends until the result is available.
 *
 * @param processor The online processor
 * @param transaction The transaction to register and execute
 * @param account Account parameters
 * @param locale The locale to use
 * @return [CommonResult.Success] with the completed transaction,
 *         or [CommonResult.Error] with the error
 */
suspend fun registerAndExecuteTransactionAwait(
    processor: OnlineTransactionProcessor,
    transaction: BaseTransaction,
    account: AccountParameters,
    locale: Locale,
): CommonResult<BaseTransaction, MposError> {
    // Same rules as executeTransactionAwait: no cancellation, and exactly one callback may fire.
    return suspendCoroutine { continuation ->
        processor.registerAndExecuteTransaction(
            transaction,
            account,
            locale,
            object : TransactionResultListener {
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
 * Monitors a transaction through the [TransactionMonitor2]
 * and suspends until the result is available.
 * Monitoring is stopped when the coroutine is cancelled.
 *
 * @param monitor The transaction monitor
 * @param transaction The transaction to monitor
 * @param onStatus Receives status messages
 * @return [CommonResult.Success] with the completed transaction,
 *         or [CommonResult.Error] with the error
 */
suspend fun monitorTransactionAwait(
    monitor: TransactionMonitor2,
    transaction: BaseTransaction,
    onStatus: (String) -> Unit,
): CommonResult<BaseTransaction, MposError> {
    // Cancellable, unlike the two helpers above. If a callback arrives after cancellation, its
    // resume is ignored, but onStatus still runs.
    return suspendCancellableCoroutine { continuation ->
        monitor.monitor(transaction.identifier,
            object : MonitorCallback {
                override fun onSuccess(transactionFromServer: BaseTransaction) {
                    onStatus("monitoring successful")

                    continuation.resume(CommonResult.Success(transactionFromServer))
                }

                override fun onFailure(error: MposError) {
                    onStatus("monitoring failed")

                    continuation.resume(CommonResult.Error(error))
                }
            })

        // Cancellation stops the monitoring of the same identifier that was passed to monitor().
        continuation.invokeOnCancellation {
            monitor.stopMonitoring(transaction.identifier)
        }
    }
}

/**
 * Runs [TransactionLookup] and maps the result to [CommonResult] while emitting status updates.
 *
 * This is intended as a recovery step after a failed call.
 */
suspend fun lookupTransactionWithRecovery(
    transactionLookup: TransactionLookup,
    profiler: Profiler,
    transaction: BaseTransaction,
    category: Profiler.Category,
    locale: Locale?,
    onStatus: (String) -> Unit,
): CommonResult<BaseTransaction, MposError> {
    // Both message functions return fixed text whatever the argument, so profiler output never
    // carries the transaction or error details.
    return when (
        val transactionFromServerRes = measureSuspending(profiler, category,
            "trying to recover from failed call, now querying transaction to continue",
            successMessageFn = ::lookupSuccessMessage,
            errorMessageFn = ::lookupErrorMessage
        ) {
            transactionLookup.lookupTransaction(
                transaction.identifier,
                locale,
            )
        }
    ) {
        is CommonResult.Success -> {
            onStatus("lookup success; transaction status: ${transactionFromServerRes.value.status}")

            // The success value is rewrapped, while an error result is passed back as the same
            // object.
            return CommonResult.Success(transactionFromServerRes.value)
        }
        is CommonResult.Error -> {
            onStatus("lookup failed")

            return transactionFromServerRes
        }
    }
}

/**
 * The unused parameter only makes the signature match successMessageFn.
 */
private fun lookupSuccessMessage(transaction: BaseTransaction): String {
    return "lookup transaction successful, continuing with successful flow"
}

private fun lookupErrorMessage(error: MposError): String {
    return "lookup transaction failed, continuing with error flow"
}
