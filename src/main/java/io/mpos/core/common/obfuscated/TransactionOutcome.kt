/*
 * Lists the possible end states of a transaction as a sealed hierarchy, so every outcome is one of
 * the cases declared in this file and no other module can add one.
 */
package io.mpos.core.common.obfuscated

import io.mpos.transactions.TransactionStatusDetailsCodes

/**
 * Final result of a transaction. Every case is a singleton except Void, which keeps the
 * status-details code of the void.
 */
sealed class TransactionOutcome {
    /**
     * Completed and Aborted sit directly under TransactionOutcome, outside the Failure and Voided
     * groupings.
     */
    object Completed : TransactionOutcome()
    object Aborted : TransactionOutcome()

    sealed class Failure : TransactionOutcome() {
        object Unknown : TransactionOutcome()

        object Exceeded : TransactionOutcome()
        object Pending : TransactionOutcome()
        object Interrupted : TransactionOutcome()
        object Error : TransactionOutcome()
        object Refused : TransactionOutcome()
        object Timeout : TransactionOutcome()
        object Declined : TransactionOutcome()
        object Rejected : TransactionOutcome()
        object Unavailable : TransactionOutcome()
    }

    sealed class Voided : TransactionOutcome() {
        object Cancelled : TransactionOutcome()
        object Expired : TransactionOutcome()
        object Reversed : TransactionOutcome()
        /**
         * Two Void values are equal when their status-details codes are equal, since data class
         * equality compares the reason.
         */
        data class Void(val reason: TransactionStatusDetailsCodes) : TransactionOutcome()
    }
}
