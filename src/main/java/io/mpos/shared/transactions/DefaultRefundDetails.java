/*
 * Describes the refund state of a transaction: a status, the set of refund processes and the list
 * of refund transactions. A new instance starts as UNKNOWN with an empty process set and a null
 * transaction list. mergeWithRefundDetails replaces all three fields from another RefundDetails.
 * equals and hashCode compare all three, so two instances with equal contents match.
 */
package io.mpos.shared.transactions;

import io.mpos.transactions.RefundDetails;
import io.mpos.transactions.RefundDetailsProcess;
import io.mpos.transactions.RefundDetailsStatus;
import io.mpos.transactions.RefundTransaction;

import java.util.EnumSet;
import java.util.List;

public class DefaultRefundDetails implements RefundDetails {
    private RefundDetailsStatus mRefundDetailsStatus;
    private EnumSet<RefundDetailsProcess> mRefundDetailsProcesses;
    private List<RefundTransaction> mRefundTransactions;

    public DefaultRefundDetails() {
        mRefundDetailsStatus = RefundDetailsStatus.UNKNOWN;
        // EnumSet.noneOf gives an empty set, so getProcess returns a set rather than null until a
        // setter or merge stores something else.
        mRefundDetailsProcesses = EnumSet.noneOf(RefundDetailsProcess.class);
    }

    @Override
    public EnumSet<RefundDetailsProcess> getProcess() {
        return mRefundDetailsProcesses;
    }

    @Override
    public RefundDetailsStatus getStatus() {
        return mRefundDetailsStatus;
    }

    @Override
    public List<RefundTransaction> getRefundTransactions() {
        // Null until set, because the constructor creates no list.
        return mRefundTransactions;
    }

    public void setRefundDetailsStatus(RefundDetailsStatus status) {
        mRefundDetailsStatus = status;
    }

    public void setRefundDetailsProcesses(EnumSet<RefundDetailsProcess> processes) {
        mRefundDetailsProcesses = processes;
    }

    public void setRefundTransactions(List<RefundTransaction> refundTransactions) {
        mRefundTransactions = refundTransactions;
    }

    public void mergeWithRefundDetails(RefundDetails refundDetails) {
        // A null argument leaves this object unchanged. Any other argument replaces all three
        // fields, nulls included, and the set and list are then shared with that argument rather
        // than copied.
        if (refundDetails == null) {
            return;
        }

        mRefundDetailsStatus = refundDetails.getStatus();
        mRefundDetailsProcesses = refundDetails.getProcess();
        mRefundTransactions = refundDetails.getRefundTransactions();
    }

    @Override
    public String toString() {
        return "DefaultRefundDetails{" +
                "mRefundDetailsStatus=" + mRefundDetailsStatus +
                ", mRefundDetailsProcesses=" + mRefundDetailsProcesses +
                ", mRefundTransactions=" + mRefundTransactions +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DefaultRefundDetails that = (DefaultRefundDetails) o;

        // The status is compared by identity. The set and the list use their own equals, so lists
        // holding equal transactions in the same order match.
        if (mRefundDetailsStatus != that.mRefundDetailsStatus) return false;
        if (mRefundDetailsProcesses != null ? !mRefundDetailsProcesses.equals(that.mRefundDetailsProcesses) : that.mRefundDetailsProcesses != null)
            return false;
        return mRefundTransactions != null ? mRefundTransactions.equals(that.mRefundTransactions) : that.mRefundTransactions == null;
    }

    @Override
    public int hashCode() {
        int result = mRefundDetailsStatus != null ? mRefundDetailsStatus.hashCode() : 0;
        result = 31 * result + (mRefundDetailsProcesses != null ? mRefundDetailsProcesses.hashCode() : 0);
        result = 31 * result + (mRefundTransactions != null ? mRefundTransactions.hashCode() : 0);
        return result;
    }
}
