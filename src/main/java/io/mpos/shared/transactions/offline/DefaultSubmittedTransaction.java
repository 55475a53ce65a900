/*
 * Value object for a submitted transaction: its identifier, its status details and its refund
 * details, all final and set once in the constructor. equals walks the three fields in order and
 * returns false at the first mismatch, treating null as equal only to null. Comparing refund
 * details delegates to that object's own equals, so for DefaultSubmittedRefundDetails it goes on
 * into the status and list of refund transactions. hashCode folds the same three fields with the
 * factor 31, keeping it consistent with equals.
 */
package io.mpos.shared.transactions.offline;

import io.mpos.transactions.TransactionStatusDetails;
import io.mpos.transactions.offline.SubmittedRefundDetails;
import io.mpos.transactions.offline.SubmittedTransaction;

public class DefaultSubmittedTransaction implements SubmittedTransaction {


    private final String identifier;
    private final TransactionStatusDetails statusDetails;
    /**
     * May be null; equals, hashCode and toString all allow for that.
     */
    private final SubmittedRefundDetails refundDetails;

    public DefaultSubmittedTransaction(String identifier, TransactionStatusDetails statusDetails, SubmittedRefundDetails refundDetails) {
        this.identifier = identifier;
        this.statusDetails = statusDetails;
        this.refundDetails = refundDetails;
    }

    @Override
    public String getIdentifier() {
        return identifier;
    }

    @Override
    public TransactionStatusDetails getStatusDetails() {
        return statusDetails;
    }

    @Override
    public SubmittedRefundDetails getRefundDetails() {
        return refundDetails;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DefaultSubmittedTransaction that = (DefaultSubmittedTransaction) o;

        if (identifier != null ? !identifier.equals(that.identifier) : that.identifier != null)
            return false;
        if (statusDetails != null ? !statusDetails.equals(that.statusDetails) : that.statusDetails != null)
            return false;
        return refundDetails != null ? refundDetails.equals(that.refundDetails) : that.refundDetails == null;

    }

    @Override
    public int hashCode() {
        int result = identifier != null ? identifier.hashCode() : 0;
        result = 31 * result + (statusDetails != null ? statusDetails.hashCode() : 0);
        // Worked example: identifier hash h and the other two fields null give h, then 31h, then
        // 961h.
        result = 31 * result + (refundDetails != null ? refundDetails.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "DefaultSubmittedTransaction{" +
                "identifier='" + identifier + '\'' +
                ", statusDetails=" + statusDetails +
                ", refundDetails=" + refundDetails +
                '}';
    }
}
