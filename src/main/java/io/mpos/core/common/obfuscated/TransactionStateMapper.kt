/*
 * Converts internal transaction data into SDK-facing types: a TransactionSummary becomes a charge
 * DefaultTransaction, and an accessory State becomes process details. The public object only
 * forwards to private top-level functions. These map each TransactionStatus2 to a coarse process
 * state and to a finer state detail through when expressions with no else branch, so adding a
 * status requires a branch in both mappers. Voided statuses split on their reason code into
 * ABORTED for the listed merchant, shopper and timeout causes, and FAILED for any other reason.
 */
package io.mpos.core.common.obfuscated

import io.mpos.paymentdetails.ContactlessIndicatorState
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.transactionprovider.TransactionProcessDetailsState
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails
import io.mpos.transactions.Currency
import io.mpos.transactions.TransactionStatusDetailsCodes
import io.mpos.transactions.TransactionType
import java.math.BigDecimal

object TransactionStateMapper {
    fun toTransaction(summary: TransactionSummary): DefaultTransaction = buildTransaction(summary)

    internal fun toRequest(state: State): TransactionProcessDetailsImpl = buildRequest(state)
}

/**
 * Every summary becomes a CHARGE; only the amount and the currency come from the summary.
 */
private fun buildTransaction(summary: TransactionSummary) = DefaultTransaction(
    BigDecimal(summary.amount),
    Currency.valueOf(summary.currency),
    TransactionType.CHARGE
)

/**
 * Only the state, the state details and abortable come from the accessory state; information is
 * always empty, error is always null and the contactless indicator is always DISABLED.
 */
private fun buildRequest(accessoryState: State) = TransactionProcessDetailsImpl(
    processState = accessoryState.transactionStatus.toProcessState(),
    processStateDetails = accessoryState.transactionStatus.toProcessStateDetails(),
    information = arrayOf<String>(),
    error = null,
    transactionInformation = ::disabledContactlessIndicator,
    abortable = accessoryState.isAbortable
)

/**
 * Authorized, Captured, Completed, Cancelled, Refunded and Failed all collapse into the single
 * coarse PROCESSING state.
 */
private fun State.TransactionStatus2.toProcessState() = when (this) {
    State.TransactionStatus2.Idle -> TransactionProcessDetailsState.CONNECTING_TO_ACCESSORY
    State.TransactionStatus2.Initial2 -> TransactionProcessDetailsState.APPROVED
    State.TransactionStatus2.Processing -> TransactionProcessDetailsState.INITIALIZING_TRANSACTION
    State.TransactionStatus2.Authorized,
    State.TransactionStatus2.Captured,
    State.TransactionStatus2.Completed,
    State.TransactionStatus2.Cancelled,
    State.TransactionStatus2.Refunded,
    State.TransactionStatus2.Failed -> TransactionProcessDetailsState.PROCESSING

    is State.TransactionStatus2.Voided -> when (reason) {
        // For example, a Voided status with ABORTED_SHOPPER_REMOVED_CARD yields ABORTED, while any
        // reason not in this list yields FAILED.
        TransactionStatusDetailsCodes.ABORTED_MERCHANT_ABORTED,
        TransactionStatusDetailsCodes.ABORTED_PIN_ENTRY_TIMED_OUT,
        TransactionStatusDetailsCodes.ABORTED_PRESENT_CARD_TIMED_OUT,
        TransactionStatusDetailsCodes.ABORTED_MERCHANT_MANUALLY_REVERTED,
        TransactionStatusDetailsCodes.ABORTED_SHOPPER_REMOVED_CARD,
        TransactionStatusDetailsCodes.ABORTED_SHOPPER_ABORTED -> TransactionProcessDetailsState.ABORTED

        else -> TransactionProcessDetailsState.FAILED
    }
}

/**
 * Mirrors toProcessState, except that Authorized maps to INITIALIZED here while its coarse state
 * is PROCESSING; the Voided reason list must stay in step with the one above.
 */
private fun State.TransactionStatus2.toProcessStateDetails() = when (this) {
    State.TransactionStatus2.Idle -> TransactionProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY
    State.TransactionStatus2.Initial2 -> TransactionProcessDetailsStateDetails.APPROVED
    State.TransactionStatus2.Processing -> TransactionProcessDetailsStateDetails.INITIALIZING_TRANSACTION_REGISTERING
    State.TransactionStatus2.Authorized -> TransactionProcessDetailsStateDetails.INITIALIZED
    State.TransactionStatus2.Captured,
    State.TransactionStatus2.Completed,
    State.TransactionStatus2.Cancelled,
    State.TransactionStatus2.Refunded,
    State.TransactionStatus2.Failed -> TransactionProcessDetailsStateDetails.PROCESSING

    is State.TransactionStatus2.Voided -> when (reason) {
        TransactionStatusDetailsCodes.ABORTED_MERCHANT_ABORTED,
        TransactionStatusDetailsCodes.ABORTED_PIN_ENTRY_TIMED_OUT,
        TransactionStatusDetailsCodes.ABORTED_PRESENT_CARD_TIMED_OUT,
        TransactionStatusDetailsCodes.ABORTED_MERCHANT_MANUALLY_REVERTED,
        TransactionStatusDetailsCodes.ABORTED_SHOPPER_REMOVED_CARD,
        TransactionStatusDetailsCodes.ABORTED_SHOPPER_ABORTED -> TransactionProcessDetailsStateDetails.ABORTED

        else -> TransactionProcessDetailsStateDetails.FAILED
    }
}

/**
 * Passed by reference as transactionInformation, so the details receive a function that returns
 * DISABLED on every call.
 */
private fun disabledContactlessIndicator() = ContactlessIndicatorState.DISABLED
