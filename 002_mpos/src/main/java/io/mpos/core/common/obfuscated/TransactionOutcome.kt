/*
 * Lists the ways a transaction run can end, with data-carrying cases for a replacement
 * transaction, an online PIN request and errors.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.shared.CommonResult
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.transactions.BaseTransaction

sealed class TransactionOutcome {
    object Aborted : TransactionOutcome()
    object Cancelled : TransactionOutcome()
    object Retry : TransactionOutcome()
    object Completed : TransactionOutcome()

    data class RequestOnlinePin(val transaction: BaseTransaction) : TransactionOutcome()
    /**
     * The error is nullable, though the factory helpers below always supply one.
     */
    data class UnableToGoOnline(val error: MposError?) : TransactionOutcome()
    data class Failure(val error: MposError?) : TransactionOutcome()
    data class Replaced(
        val transaction: BaseTransaction,
        val oldTransaction: BaseTransaction
    ) : TransactionOutcome()

    /**
     * Each helper wraps a Failure or UnableToGoOnline in CommonResult.Error, so a caller can
     * return it directly as the error side of a result; the type-based overloads build a
     * DefaultMposError first.
     */
    companion object OutcomeFactory {
        fun failure(type: ErrorType) = CommonResult.Error(
            Failure(DefaultMposError(type))
        )
        fun failure(type: ErrorType, message: String) = CommonResult.Error(
            Failure(DefaultMposError(type, message))
        )
        fun failure(error: MposError) =
            CommonResult.Error(Failure(error))

        fun unableToGoOnline(type: ErrorType, message: String) = CommonResult.Error(
            UnableToGoOnline(DefaultMposError(type, message))
        )
        fun unableToGoOnline(error: MposError) =
            CommonResult.Error(UnableToGoOnline(error))
    }
}
