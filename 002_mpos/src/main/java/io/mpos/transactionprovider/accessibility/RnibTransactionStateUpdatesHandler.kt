/*
 * Remembers the latest transaction and speaks on its state changes while text to speech is
 * enabled. Updates with an unchanged state and status are dropped. New ones are stored even when
 * disabled, so the manager can check the state and read the intro later. Waiting-for-input states
 * cut off speech, card removal is announced, and ENDED turns text to speech off before announcing
 * the outcome.
 */
package io.mpos.transactionprovider.accessibility

import io.mpos.shared.transactions.BaseTransaction
import io.mpos.transactions.TransactionState
import io.mpos.transactions.TransactionStatus
import io.mpos.transactions.TransactionStatusDetailsCodes

open class RnibTransactionStateUpdatesHandler(
    private val speaker: RnibSpeaker,
    private val rnibTextToSpeechDisabler: RnibTextToSpeechDisabler,
    private val stateHolder: RnibTextToSpeechStateHolder,
) {

    /**
     * This stays null until the first non-duplicate update; the manager needs it in IDLE or
     * AWAITING_CARD before enabling.
     */
    var transaction: BaseTransaction? = null
    private var transactionStatus: TransactionStatus? = null
    private var transactionState: TransactionState? = null

    open fun transactionStateChanged(transaction: BaseTransaction) {
        // The stored state and status start null, so a first update with a non-null state and
        // status is never treated as a duplicate.
        if (isTransactionStateTheSame(transaction)) {
            val duplicateMessage = "Transaction State Duplicate: ${transaction.state} - ${transaction.status}"
            return
        }

        val changedMessage = "Transaction State Changed: ${transaction.state} - ${transaction.status}"

        this.transaction = transaction
        transactionState = transaction.state
        transactionStatus = transaction.status

        if (!stateHolder.enabled) return
        when (transaction.state) {
            TransactionState.AWAITING_EXECUTION,
            TransactionState.AWAITING_CARD_IDENTIFICATION, TransactionState.AWAITING_CARD_DATA_INPUT,
            TransactionState.AWAITING_ADDRESS_INPUT,
            TransactionState.AWAITING_APPLICATION_SELECTION, TransactionState.AWAITING_CREDIT_DEBIT_SELECTION,
            TransactionState.AWAITING_SIGNATURE, TransactionState.AWAITING_IDENTIFICATION,
            TransactionState.AWAITING_SURCHARGE_SELECTION,
            TransactionState.AWAITING_DCC_SELECTION -> {
                speaker.stopSpeaking()
            }
            TransactionState.AWAITING_CARD_REMOVAL -> {
                speaker.readRemoveCard()
            }
            TransactionState.ENDED -> {
                // This runs the manager's disableTextToSpeech, which stops speech and clears the
                // enabled flag. The outcome below is still spoken, since the speaker never checks
                // the flag.
                rnibTextToSpeechDisabler.disable()
                val status = transaction.status
                when (status) {
                    TransactionStatus.ACCEPTED -> speaker.readTransactionAccepted()
                    TransactionStatus.APPROVED -> speaker.readTransactionApproved()
                    TransactionStatus.DECLINED -> speaker.readTransactionDecline()
                    TransactionStatus.ERROR -> speaker.readTransactionFailed()
                    TransactionStatus.ABORTED -> onTransactionAborted(transaction)
                    else -> {}
                }
            }
            else -> {}
        }
    }

    private fun isTransactionStateTheSame(transaction: BaseTransaction): Boolean =
        (transactionStatus == transaction.status) && (transactionState == transaction.state)

    /**
     * Only a shopper abort is read as cancelled; any other abort code is read as a failure.
     */
    private fun onTransactionAborted(transaction: BaseTransaction) {
        if (transaction.statusDetails.code == TransactionStatusDetailsCodes.ABORTED_SHOPPER_ABORTED) speaker.readTransactionCanceled()
        else speaker.readTransactionFailed()
    }

    companion object {
        const val TAG = "RnibTransactionStateUpdatesHandler"
    }
}
