/*
 * Holds a refund status and the list of submitted refund transactions as a value object for
 * offline transactions. Both fields are final and set only in the constructor. The list is stored
 * as the passed reference, so later changes to that list show through getRefundTransactions and
 * affect equals and hashCode. equals and hashCode use both fields and accept nulls in either one.
 */
package io.mpos.shared.transactions.offline;

import io.mpos.transactions.RefundDetailsStatus;
import io.mpos.transactions.offline.SubmittedRefundDetails;
import io.mpos.transactions.offline.SubmittedRefundTransaction;

import java.util.List;

public class DefaultSubmittedRefundDetails implements SubmittedRefundDetails {

    private final RefundDetailsStatus status;
    private final List<SubmittedRefundTransaction> refundTransactions;

    public DefaultSubmittedRefundDetails(RefundDetailsStatus status, List<SubmittedRefundTransaction> refundTransactions) {
        this.status = status;
        this.refundTransactions = refundTransactions;
    }

    @Override
    public RefundDetailsStatus getStatus() {
        return status;
    }

    @Override
    public List<SubmittedRefundTransaction> getRefundTransactions() {
        return refundTransactions;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class, so an instance of a subclass never equals this one even
        // with the same fields.
        if (o == null || getClass() != o.getClass()) return false;

        DefaultSubmittedRefundDetails that = (DefaultSubmittedRefundDetails) o;

        // The status is compared by identity, which suffices for enum constants and treats two
        // nulls as equal.
        if (status != that.status) return false;
        return refundTransactions != null ? refundTransactions.equals(that.refundTransactions) : that.refundTransactions == null;

    }

    @Override
    public int hashCode() {
        int result = status != null ? status.hashCode() : 0;
        // With both fields null the hash is 0; with only the status set it is 31 times the status
        // hash.
        result = 31 * result + (refundTransactions != null ? refundTransactions.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "DefaultSubmittedRefundDetails{" +
                "status=" + status +
                ", refundTransactions=" + refundTransactions +
                '}';
    }
}
