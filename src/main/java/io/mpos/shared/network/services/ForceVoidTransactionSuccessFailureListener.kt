package io.mpos.shared.network.services

import io.mpos.errors.MposError
import io.mpos.transactions.Transaction

/**
 * Callback pair used by ForceVoidTransactionService.start. sendForceVoid adapts it to a
 * CommonResult.
 */
interface ForceVoidTransactionSuccessFailureListener {

    /**
     * Called when the force void succeeded
     *
     * @param t the transaction with the latest data
     * */
    fun onSuccess(t: Transaction)

    /**
     * Failure method that notifies the caller about any errors
     *
     * @param error [MposError] the error notification to fire
     * */
    fun onFailure(error: MposError)
}
