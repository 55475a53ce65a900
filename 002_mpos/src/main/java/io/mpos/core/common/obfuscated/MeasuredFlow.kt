/*
 * Wraps a suspending transaction flow in a profiler measurement. runMeasured builds the start
 * message from the flow name and the transaction's status details code, then hands off to
 * measureSuspending. measureSuspending opens the measurement, runs the block and closes it as a
 * success or an error depending on the result variant. Both ends are described by the same text:
 * the flow name, a label for the outcome and the transaction's status.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.CommonResult
import io.mpos.shared.helper.Profiler
import io.mpos.shared.transactions.BaseTransaction

/**
 * One describer serves both sides because T is itself a TransactionOutcome, so the success value
 * and the error value describe alike.
 */
suspend internal fun <T : TransactionOutcome> runMeasured(
    profiler: Profiler,
    flowName: String,
    profilingCategory: Profiler.Category,
    transaction: BaseTransaction,
    block: suspend () -> CommonResult<T, TransactionOutcome>
): CommonResult<T, TransactionOutcome> =
    profiler.measureSuspending(
        category = profilingCategory,
        message = "starting $flowName, transaction status details: ${transaction.statusDetails?.code}",
        successDescriber = transaction.resultDescriber(flowName),
        errorDescriber = transaction.resultDescriber(flowName),
        block = block
    )

internal suspend fun <S, E> Profiler.measureSuspending(
    category: Profiler.Category,
    message: String,
    successDescriber: (S) -> String,
    errorDescriber: (E) -> String,
    block: suspend () -> CommonResult<S, E>
): CommonResult<S, E> {
    this.beginMeasurement(category, message)
    // also hands back the block's result unchanged, and only the describer that matches the
    // variant is called.
    return block().also { result ->
        when (result) {
            is CommonResult.Error -> this.endMeasurementWithError(category, errorDescriber(result.error))
            is CommonResult.Success -> this.endMeasurement(category, successDescriber(result.value))
        }
    }
}

/**
 * The lambda captures the receiver, so status is read when the measurement ends, after the block,
 * and not when the lambda is built.
 */
private fun BaseTransaction.resultDescriber(name: String): (TransactionOutcome) -> String =
    { outcome -> describeOutcome(name, outcome) }

private fun BaseTransaction.describeOutcome(flowName: String, outcome: TransactionOutcome): String {
    // This when has no else branch, so a new outcome kind must get a branch here before the code
    // compiles.
    val result = when (outcome) {
        is TransactionOutcome.Failure -> "failure(${outcome.error})"
        TransactionOutcome.Cancelled -> "declined"
        TransactionOutcome.Completed -> "approved"
        is TransactionOutcome.Replaced -> "replaced"
        is TransactionOutcome.RequestOnlinePin -> "request online PIN"
        TransactionOutcome.Retry -> "success"
        is TransactionOutcome.UnableToGoOnline -> "unableToGoOnline(${outcome.error})"
        TransactionOutcome.Aborted -> "pending"
    }
    // For example, flow name "pay" with Completed gives "pay fragment finished and returning
    // approved with transaction status" followed by the current status.
    return "$flowName fragment finished and returning $result with transaction status $status"
}
