/*
 * Turns the interaction module's callback-based surcharge selection request into a single suspend
 * call. Each of the four listener callbacks resumes the caller with its own
 * SurchargeSelectionOutcome variant, and each variant carries the transaction that the callback
 * reported. Cancellation is checked before the request is sent, and it is also honoured while the
 * caller waits.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError
import io.mpos.shared.accessories.modules.AbstractInteractionModule
import io.mpos.shared.accessories.modules.listener.SurchargeSelectionRequestListener
import io.mpos.shared.transactions.BaseTransaction
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Suspending wrapper around [AbstractInteractionModule.requestSurchargeSelection].
 */
internal suspend fun AbstractInteractionModule.awaitSurchargeSelection(
    transaction: BaseTransaction,
): SurchargeSelectionOutcome {
    // Throws CancellationException if the caller is already cancelled, so no selection request
    // reaches the module for a dead coroutine.
    coroutineContext.ensureActive()
    // If the caller is cancelled while waiting, the coroutine ends with CancellationException, and
    // a later listener call no longer delivers an outcome.
    return suspendCancellableCoroutine { continuation ->
        // Nothing to release when the caller is cancelled
        continuation.invokeOnCancellation { }
        requestSurchargeSelection(
            transaction,
            object : SurchargeSelectionRequestListener {
                override fun success(transaction: BaseTransaction) {
                    continuation.resume(SurchargeSelectionOutcome.Selected(transaction))
                }

                override fun timeout(transaction: BaseTransaction) {
                    continuation.resume(SurchargeSelectionOutcome.TimedOut(transaction))
                }

                override fun aborted(transaction: BaseTransaction) {
                    continuation.resume(SurchargeSelectionOutcome.Aborted(transaction))
                }

                // Only this outcome carries the MposError alongside the transaction.
                override fun failure(
                    transaction: BaseTransaction,
                    error: MposError,
                ) {
                    continuation.resume(
                        SurchargeSelectionOutcome.Failed(
                            transaction = transaction,
                            error = error,
                        )
                    )
                }
            },
        )
    }
}
