/*
 * Reacts to transaction updates by silencing speech or announcing prompts and outcomes. On each
 * real change it records the transaction, its state and its status, even while speech is off, so
 * the manager can check the state and read the intro. Only when speech is enabled does it pick an
 * action by state. When a transaction reaches ENDED, the disabler is called before the outcome is
 * queued; the speaker itself never checks the enabled flag.
 */
package io.mpos.transactionprovider.accessibility

import io.mpos.transactions.Transaction
import io.mpos.transactions.TransactionState
import io.mpos.transactions.TransactionStatus
import io.mpos.transactions.TransactionStatusDetailsCodes

open class RnibTransactionStateUpdatesHandler(
    private val speaker: RnibSpeaker,
    private val rnibTextToSpeechDisabler: RnibTextToSpeechDisabler,
    private val stateHolder: RnibTextToSpeechStateHolder
) {

    var transaction: Transaction? = null
    private var transactionStatus: TransactionStatus? = null
    private var transactionState: TransactionState? = null

    open fun transactionStateChanged(transaction: Transaction) {
        // Repeated updates with unchanged state and status are ignored
        if (isTransactionStateTheSame(transaction)) {
            return
        }
        this.transaction = transaction
        this.transactionState = transaction.state
        this.transactionStatus = transaction.status

        // The fields are updated before this check, so the manager's state check sees the latest
        // transaction even while speech is disabled.
        if (!stateHolder.enabled) return

        when (transaction.state) {
            // These states all stop current speech and say nothing new.
            TransactionState.AWAITING_EXECUTION,
            TransactionState.AWAITING_CARD_IDENTIFICATION,
            TransactionState.AWAITING_CARD_DATA_INPUT,
            TransactionState.AWAITING_ADDRESS_INPUT,
            TransactionState.AWAITING_APPLICATION_SELECTION,
            TransactionState.AWAITING_CREDIT_DEBIT_SELECTION,
            TransactionState.AWAITING_SIGNATURE,
            TransactionState.AWAITING_IDENTIFICATION,
            TransactionState.AWAITING_DCC_SELECTION -> speaker.stopSpeaking()
            TransactionState.AWAITING_CARD_REMOVAL -> speaker.readRemoveCard()
            TransactionState.ENDED -> handleTransactionEndedState(transaction)
            else -> {
            }
        }
    }

    private fun isTransactionStateTheSame(transaction: Transaction): Boolean {
        return transactionStatus == transaction.status && transactionState == transaction.state
    }

    private fun handleTransactionEndedState(transaction: Transaction) {
        // The disable call comes first, so any speech it stops ends before the outcome text is
        // spoken.
        rnibTextToSpeechDisabler.disable()

        when (transaction.status) {
            TransactionStatus.ACCEPTED -> speaker.readTransactionAccepted()
            TransactionStatus.APPROVED -> speaker.readTransactionApproved()
            TransactionStatus.DECLINED -> speaker.readTransactionDecline()
            TransactionStatus.ERROR -> speaker.readTransactionFailed()
            // An abort by the shopper is read as a cancellation, and every other abort is read as
            // a failure.
            TransactionStatus.ABORTED -> onTransactionAborted(transaction)
            else -> {
            }
        }
    }

    private fun onTransactionAborted(transaction: Transaction) {
        if (transaction.statusDetails.code == TransactionStatusDetailsCodes.ABORTED_SHOPPER_ABORTED) {
            speaker.readTransactionCanceled()
        } else {
            speaker.readTransactionFailed()
        }
    }

    companion object {
        const val TAG = "RnibTransactionStateUpdatesHandler"
    }

}
