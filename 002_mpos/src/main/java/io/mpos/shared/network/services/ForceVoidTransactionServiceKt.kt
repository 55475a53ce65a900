/*
 * Turns the callback-based force void request into a suspending call: each listener callback
 * resumes the continuation with a Success or Error result.
 */
package io.mpos.shared.network.services

import io.mpos.errors.MposError
import io.mpos.shared.CommonResult
import io.mpos.transactions.Transaction
import io.mpos.transactions.TransactionStatusDetailsCodes
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Used to send a force void request to the backend.
 */
internal suspend fun ForceVoidTransactionService.sendForceVoid(
    transactionId: String,
    statusDetailsCode: TransactionStatusDetailsCodes
): CommonResult<Transaction, MposError> {
    // An invalid status makes start report failure synchronously, so this returns an Error without
    // any network request.
    return suspendCancellableCoroutine { continuation ->
        start(transactionId, statusDetailsCode, object : ForceVoidTransactionSuccessFailureListener {
            override fun onSuccess(t: Transaction) {
                continuation.resume(CommonResult.Success(t), null)
            }

            override fun onFailure(error: MposError) {
                continuation.resume(CommonResult.Error(error), null)
            }
        })
    }
}
