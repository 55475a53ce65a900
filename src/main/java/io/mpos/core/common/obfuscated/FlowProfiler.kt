/*
 * Wraps a suspending flow step in a profiler measurement and returns the step's result unchanged.
 * runProfiledFlow builds a start message from the prefix and the transaction's status details
 * code. It also builds a describer naming the resulting flow state and the transaction status,
 * then hands both to runMeasuredFlow. runMeasuredFlow begins the measurement, awaits the block,
 * and ends the measurement through the success or error path that matches the result.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.CommonResult
import io.mpos.shared.helper.Profiler
import io.mpos.transactions.Transaction

// Builds the profiler message logged when a flow fragment finishes in the given state.
private fun createStateDescriber(statePrefix: String, transaction: Transaction): (TransactionFlowState) -> String {
    return {
        // The when covers every subclass of the sealed state, so adding a state will not compile
        // until it gets a label here.
        val flowStateString = when (it) {
            is TransactionFlowState.RequestOnlinePin -> "request online PIN"
            is TransactionFlowState.UnableToGoOnline -> "unableToGoOnline(${it.error})"
            is TransactionFlowState.Replaced -> "replaced"
            is TransactionFlowState.Declined -> "declined"
            is TransactionFlowState.Pending -> "pending"
            is TransactionFlowState.Failure -> "failure(${it.error})"
            is TransactionFlowState.Success -> "success"
            is TransactionFlowState.Approved -> "approved"
        }
        // The status is read when the describer runs, after the block finishes, so it reflects the
        // transaction at the end of the step.
        statePrefix + " fragment finished and returning " + flowStateString + " with transaction status " + transaction.status
    }
}

// Runs a flow fragment while measuring it with the profiler.
suspend fun <T : TransactionFlowState> runProfiledFlow(
    profiler: Profiler,
    statePrefix: String,
    category: Profiler.Category,
    transaction: Transaction,
    block: suspend () -> CommonResult<T, TransactionFlowState>
): CommonResult<T, TransactionFlowState> {
    // Both sides of the result are TransactionFlowState, so one describer serves success and error
    // alike; a null status details code prints as "null".
    return runMeasuredFlow(profiler, category,
            "starting " + statePrefix + ", transaction status details: " + transaction.statusDetails?.code,
            createStateDescriber(statePrefix, transaction), createStateDescriber(statePrefix, transaction), block)
}

// Runs the block between a begin and an end measurement, ending with an error for an error result.
suspend fun <S, E> runMeasuredFlow(
    profiler: Profiler,
    category: Profiler.Category,
    beginMessage: String,
    successMessage: (S) -> String,
    errorMessage: (E) -> String,
    block: suspend () -> CommonResult<S, E>
): CommonResult<S, E> {
    profiler.beginMeasurement(category, beginMessage)
    val commonResult = block()
    // A success result is described with its value and an error result with its error, so each
    // message sees the matching payload.
    if (commonResult is CommonResult.Error) {
        profiler.endMeasurementWithError(category, errorMessage(commonResult.error))
    } else if (commonResult is CommonResult.Success) {
        profiler.endMeasurement(category, successMessage(commonResult.value))
    }
    return commonResult
}
