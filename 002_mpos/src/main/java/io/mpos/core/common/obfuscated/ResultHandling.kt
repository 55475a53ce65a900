/*
 * Routes a flow's result to the matching FragmentListener callback. Success and Error are
 * unwrapped alike, since both carry a TransactionOutcome, so the outcome alone picks the callback.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.CommonResult
import io.mpos.shared.transactions.DefaultTransaction
import kotlinx.coroutines.ensureActive
import kotlin.coroutines.coroutineContext

internal suspend fun <T : TransactionOutcome> FragmentListener.handleResult(result: CommonResult<T, TransactionOutcome>) {
    // A cancelled coroutine throws here, so no listener callback fires after cancellation.
    coroutineContext.ensureActive()
    when (val outcome = when (result) {
        is CommonResult.Error -> result.error
        is CommonResult.Success -> result.value
    }) {
        is TransactionOutcome.Failure -> onFailed(outcome.error)
        TransactionOutcome.Cancelled -> onDeclined()
        TransactionOutcome.Completed -> onApproved()
        is TransactionOutcome.Replaced -> onStateChanged(outcome.oldTransaction!! as DefaultTransaction, outcome.transaction!! as DefaultTransaction)
        is TransactionOutcome.RequestOnlinePin -> onOnlinePinRequest(outcome.transaction!! as DefaultTransaction)
        TransactionOutcome.Retry -> onStarted()
        is TransactionOutcome.UnableToGoOnline -> onUnableToGoOnline(outcome.error)
        TransactionOutcome.Aborted -> onPending()
    }
}
