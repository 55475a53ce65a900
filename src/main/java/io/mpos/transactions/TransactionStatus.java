package io.mpos.transactions;

/**
 * A description of the transaction's status
 */
public enum TransactionStatus {

    /**
     * Transaction status is unknown.
     */
    UNKNOWN,
    /**
     * Transaction is initialized.
     */
    INITIALIZED,
    /**
     * Transaction is pending.
     */
    PENDING,
    /**
     * Transaction is accepted.
     */
    ACCEPTED,
    /**
     * Transaction is approved.
     */
    APPROVED,
    /**
     * Transaction is declined.
     */
    DECLINED,
    /**
     * Transaction failed with an error.
     */
    ERROR,
    /**
     * Transaction is aborted.
     */
    ABORTED,
    /**
     * The transaction status could not be established.
     */
    INCONCLUSIVE;

    /**
     * UNKNOWN, INITIALIZED and PENDING are not final; a newly added constant counts as not final
     * until listed here.
     */
    public boolean isFinal() {
        switch (this) {
            case ERROR:
            case DECLINED:
            case APPROVED:
            case ACCEPTED:
            case ABORTED:
            case INCONCLUSIVE:
                return true;
            default:
                return false;
        }
    }

    /**
     * The final set without APPROVED and ACCEPTED; keep it in step with isFinal when a final
     * status is added.
     */
    public boolean isFinalAndNotApprovedOrAccepted() {
        switch (this) {
            case ERROR:
            case DECLINED:
            case ABORTED:
            case INCONCLUSIVE:
                return true;
            default:
                return false;
        }
    }
}
