/*
 * Value object for one submitted refund: an identifier and its status details, both final and set
 * once. equals compares both fields, with null matching null, and hashCode combines the same two
 * fields, so equal objects give equal hashes. Only the exact same class can compare equal.
 */
package io.mpos.shared.transactions.offline;

import io.mpos.transactions.TransactionStatusDetails;
import io.mpos.transactions.offline.SubmittedRefundTransaction;

public class DefaultSubmittedRefundTransaction implements SubmittedRefundTransaction {

    private final String identifier;
    private final TransactionStatusDetails statusDetails;

    public DefaultSubmittedRefundTransaction(String identifier, TransactionStatusDetails statusDetails) {
        this.identifier = identifier;
        this.statusDetails = statusDetails;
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
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DefaultSubmittedRefundTransaction that = (DefaultSubmittedRefundTransaction) o;

        // A null identifier equals only another null identifier; otherwise String.equals decides,
        // so matching is case-sensitive.
        if (identifier != null ? !identifier.equals(that.identifier) : that.identifier != null)
            return false;
        return statusDetails != null ? statusDetails.equals(that.statusDetails) : that.statusDetails == null;

    }

    @Override
    public int hashCode() {
        int result = identifier != null ? identifier.hashCode() : 0;
        // Example: identifier hash h and null status details give 31 times h.
        result = 31 * result + (statusDetails != null ? statusDetails.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "DefaultSubmittedRefundTransaction{" +
                "identifier='" + identifier + '\'' +
                ", statusDetails=" + statusDetails +
                '}';
    }
}
