/*
 * Routes the outcome of a flow step to the one listener callback that matches its state. Success
 * and error results are unwrapped alike, so only the state decides the callback.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.CommonResult
import io.mpos.shared.transactions.DefaultTransaction
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive

suspend fun <T: TransactionFlowState> dispatchFlowState(listener: DefaultTransactionListener, result: CommonResult<T, TransactionFlowState>) {
    // A cancelled coroutine throws CancellationException here, before any listener callback fires.
    coroutineContext.ensureActive()
    val flowState = when (result) {
        is CommonResult.Success -> result.value
        is CommonResult.Error -> result.error
    }
    when (flowState) {
        is TransactionFlowState.Approved -> listener.onApproved()
        is TransactionFlowState.Success -> listener.onSuccess()
        is TransactionFlowState.Declined -> listener.onDeclined()
        is TransactionFlowState.Pending -> listener.onPending()
        is TransactionFlowState.RequestOnlinePin -> listener.onOnlinePinRequest(flowState.transaction as DefaultTransaction)
        is TransactionFlowState.Replaced -> listener.onReplaced(flowState.oldTransaction as DefaultTransaction, flowState.transaction as DefaultTransaction)
        is TransactionFlowState.UnableToGoOnline -> listener.onUnableToGoOnline(flowState.error)
        is TransactionFlowState.Failure -> listener.onFailure(flowState.error)
    }
}
