/*
 * Turns callback-based transaction calls into suspend functions that return CommonResult. Execute
 * and register-and-execute wrap an OnlineTransactionProcessor listener. Monitoring waits for a
 * MessageListener result keyed by the transaction identifier and can be cancelled. Lookup passes a
 * TransactionLookup call to runMeasuredFlow together with a profiler and log texts. Success
 * carries the resulting transaction, failure carries the MposError, and progress text goes to the
 * caller's messageDelegate.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError
import io.mpos.shared.CommonResult
import io.mpos.shared.helper.Profiler
import io.mpos.shared.processors.OnlineTransactionProcessor
import io.mpos.transactions.Transaction
import io.mpos.transactions.account.AccountParameters

import java.util.Locale

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun executeTransaction(
    processor: OnlineTransactionProcessor,
    transaction: Transaction,
    accountParameters: AccountParameters,
    locale: Locale,
): CommonResult<Transaction, MposError> =
    suspendCoroutine { cont ->
        processor.executeTransaction(
            transaction,
            accountParameters,
            locale,
            object : TransactionStatusListener {
                override fun onSuccess(transaction: Transaction) {
                    cont.resume(CommonResult.Success(transaction))
                }
                override fun onFailure(transaction: Transaction, error: MposError) {
                    // The transaction given with the failure is dropped, and only the error is
                    // returned.
                    cont.resume(CommonResult.Error(error))
                }
            }
        )
    }

/**
 * Bridges the callback in the same way as executeTransaction, but calls
 * registerAndExecuteTransaction on the processor.
 */
suspend fun registerAndExecuteTransaction(
    processor: OnlineTransactionProcessor,
    transaction: Transaction,
    accountParameters: AccountParameters,
    locale: Locale,
): CommonResult<Transaction, MposError> =
    suspendCoroutine { cont ->
        processor.registerAndExecuteTransaction(
            transaction,
            accountParameters,
            locale,
            object : TransactionStatusListener {
                override fun onSuccess(transaction: Transaction) {
                    cont.resume(CommonResult.Success(transaction))
                }
                override fun onFailure(transaction: Transaction, error: MposError) {
                    cont.resume(CommonResult.Error(error))
                }
            }
        )
    }

suspend fun monitorTransaction(
    getOnline: MessageListener,
    transaction: Transaction,
    messageDelegate: (String) -> Unit,
): CommonResult<Transaction, MposError> =
    suspendCancellableCoroutine { cont ->
        getOnline.onResult(
            transaction.identifier,
            object : TransactionResultListener3 {
                override fun onTransaction(resultTransaction: Transaction) {
                    messageDelegate("monitoring successful")
                    cont.resume(CommonResult.Success(resultTransaction))
                }

                override fun onError(error: MposError) {
                    messageDelegate("monitoring failed")
                    cont.resume(CommonResult.Error(error))
                }
            }
        )

        // stop monitoring when the caller is cancelled
        cont.invokeOnCancellation {
            getOnline.onMessage(transaction.identifier)
        }
    }

suspend fun lookupTransaction(
    transactionLookup: TransactionLookup,
    profiler: Profiler,
    transaction: Transaction,
    profileCategory: Profiler.Category,
    locale: Locale?,
    messageDelegate: (String) -> Unit,
): CommonResult<Transaction, MposError> =
    runMeasuredFlow(
        profiler = profiler,
        category = profileCategory,
        beginMessage = "trying to recover from failed call, now querying transaction to continue",
        successMessage = LookupSuccessMessage::describe,
        errorMessage = LookupFailureMessage::describe,
        block = {
            transactionLookup.lookupTransaction(
                transaction.identifier,
                locale,
            )
        }
    ).run {
        when (this) {
            is CommonResult.Success -> {
                val lookedUpTransaction = this.value
                // The status comes from the looked-up transaction, not from the one passed in.
                messageDelegate("lookup success; transaction status: ${lookedUpTransaction.status}")
                CommonResult.Success(value = lookedUpTransaction)
            }
            is CommonResult.Error -> {
                messageDelegate("lookup failed")
                // Errors are passed on just as runMeasuredFlow returned them.
                this
            }
        }
    }
