/*
 * Bridges callback-style callers to a suspending transaction store. Each storage call launches a
 * coroutine in the given scope, awaits the matching store call, and hands the resulting
 * CommonResult to the listener through launchWithListener. Write operations keep only whether the
 * store succeeded or failed, while load and list pass the store's result through unchanged. The
 * default scope uses Dispatchers.Unconfined, so each block starts on the calling thread and only
 * moves after its first suspension.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.CommonResult
import io.mpos.shared.transactions.BaseTransaction
import io.mpos.shared.util.SuccessFailureListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * Exposes the suspending [TransactionStore] through the listener-based [TransactionStorage] API.
 */
class TransactionServiceAdapter(
    private val service: TransactionStore,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Unconfined),
) : TransactionStorage {

    override fun saveTransaction(
        transaction: BaseTransaction,
        listener: SuccessFailureListener<Void>
    ) {
        // A store success is rewritten as Success(null) to fit the Void listener type, which drops
        // any payload. An Error is forwarded as is, so callers see the store's own failure.
        scope.launchWithListener(listener) {
            when (val response = service.storeTransaction(transaction)) {
                is CommonResult.Success -> CommonResult.Success(null)
                is CommonResult.Error -> response
            }
        }
    }

    override fun updateTransaction(
        transaction: BaseTransaction,
        listener: SuccessFailureListener<Void>
    ) {
        scope.launchWithListener(listener) {
            when (val response = service.removeTransaction(transaction)) {
                is CommonResult.Success -> CommonResult.Success(null)
                is CommonResult.Error -> response
            }
        }
    }

    override fun deleteTransactions(
        index: Int,
        amount: Int,
        listener: SuccessFailureListener<Void>
    ) {
        scope.launchWithListener(listener) {
            // index and amount reach the store without any range check here.
            when (val response = service.pruneTransactions(index, amount)) {
                is CommonResult.Success -> CommonResult.Success(null)
                is CommonResult.Error -> response
            }
        }
    }

    override fun clearTransactions(listener: SuccessFailureListener<Void>) {
        scope.launchWithListener(listener) {
            when (val response = service.clearTransactions()) {
                is CommonResult.Success -> CommonResult.Success(null)
                is CommonResult.Error -> response
            }
        }
    }

    override fun loadTransaction(
        identifier: String,
        createDetailsSnapshot: Boolean,
        listener: SuccessFailureListener<BaseTransaction>
    ) {
        scope.launchWithListener(listener) {
            // createDetailsSnapshot is forwarded unchanged, and the store's result, success or
            // error, goes to the listener directly.
            service.findTransaction(identifier, createDetailsSnapshot)
        }
    }

    override fun listTransactions(
        index: Int,
        amount: Int,
        ascending: Boolean,
        listener: SuccessFailureListener<List<BaseTransaction>>
    ) {
        scope.launchWithListener(listener) {
            service.findTransactions(index, amount, ascending)
        }
    }

}
