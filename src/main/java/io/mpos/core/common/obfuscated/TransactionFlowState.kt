package io.mpos.core.common.obfuscated

import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.shared.CommonResult
import io.mpos.shared.errors.DefaultMposError
import io.mpos.transactions.Transaction

/**
 * The states a step of the transaction flow can end in. Some states carry the related
 * [Transaction] instances or an error.
 */
sealed class TransactionFlowState {

    /**
     * Each factory wraps the state in CommonResult.Error so a flow step can return it directly as
     * its error branch. Overloads without an MposError build a DefaultMposError from the error
     * type and optional developer info.
     */
    companion object Factory {

        fun createFailure(error: MposError): CommonResult.Error<Failure> = CommonResult.Error(Failure(error))

        fun createFailure(errorType: ErrorType, developerInfo: String): CommonResult.Error<Failure> = CommonResult.Error(Failure(DefaultMposError(errorType, developerInfo)))

        fun createFailure(errorType: ErrorType): CommonResult.Error<Failure> = CommonResult.Error(Failure(DefaultMposError(errorType)))

        fun createUnableToGoOnline(error: MposError): CommonResult.Error<UnableToGoOnline> = CommonResult.Error(UnableToGoOnline(error))

        fun createUnableToGoOnline(errorType: ErrorType, developerInfo: String): CommonResult.Error<UnableToGoOnline> = CommonResult.Error(UnableToGoOnline(DefaultMposError(errorType, developerInfo)))
    }

    /**
     * The associated [Transaction] with the result was approved.
     */
    object Approved : TransactionFlowState()

    /**
     * Distinct from Approved: it is dispatched to the listener's onSuccess and logged as
     * "success".
     */
    object Success: TransactionFlowState()

    /**
     * The associated [Transaction] with the result was declined.
     */
    object Declined : TransactionFlowState()

    /**
     * The associated [Transaction] with the result is pending.
     */
    object Pending : TransactionFlowState()

    /**
     * The associated [Transaction] with the result requires an online PIN.
     */
    data class RequestOnlinePin(val transaction: Transaction) : TransactionFlowState()

    /**
     * The associated [oldTransaction] with the result was replaced by new
     * [transaction].
     */
    data class Replaced(val transaction: Transaction, val oldTransaction: Transaction) : TransactionFlowState()

    /**
     * The transaction could not go online, with the optional error that caused it.
     */
    data class UnableToGoOnline(val error: MposError?) : TransactionFlowState()

    /**
     * This state describes a failure during the transaction flow, with the optional error that caused it.
     */
    data class Failure(val error: MposError?) : TransactionFlowState()

}
