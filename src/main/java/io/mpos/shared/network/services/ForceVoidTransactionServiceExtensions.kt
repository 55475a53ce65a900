/*
 * Turns the callback-based start into a suspend function: the call suspends until the listener
 * fires, and both success and failure are returned as a CommonResult rather than thrown. The
 * JvmName sets the Java class name generated for this file to ForceVoidTransactionServiceKt.
 */
@file:JvmName("ForceVoidTransactionServiceKt")

package io.mpos.shared.network.services

import io.mpos.errors.MposError
import io.mpos.shared.CommonResult
import io.mpos.transactions.Transaction
import io.mpos.transactions.TransactionStatusDetailsCodes
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun ForceVoidTransactionService.sendForceVoid(
    transactionId: String,
    statusDetailsCode: TransactionStatusDetailsCodes
): CommonResult<Transaction, MposError> {
    return suspendCancellableCoroutine { continuation ->
        this.start(
            transactionId,
            statusDetailsCode,
            object : ForceVoidTransactionSuccessFailureListener {
                override fun onSuccess(t: Transaction) {
                    continuation.resume(CommonResult.Success(t), null)
                }

                override fun onFailure(error: MposError) {
                    continuation.resume(CommonResult.Error(error), null)

                }
            }
        )
    }
}
