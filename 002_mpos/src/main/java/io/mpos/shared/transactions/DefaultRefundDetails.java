/*
 * Carries the refund state of a transaction: a status, a set of refund processes and a list of
 * refund transactions. Setters fill these fields, or another RefundDetails replaces all of them at
 * once. equals and hashCode compare all three fields, so two instances with the same content
 * behave as the same key in hash-based maps and sets.
 */
package io.mpos.shared.transactions;

import io.mpos.transactions.RefundDetails;
import io.mpos.transactions.RefundDetailsProcess;
import io.mpos.transactions.RefundDetailsStatus;
import io.mpos.transactions.RefundTransaction;

import java.util.EnumSet;
import java.util.List;

public class DefaultRefundDetails implements RefundDetails{

    /**
     * A new instance reports UNKNOWN status and an empty process set, while the transaction list
     * stays null until it is set or merged.
     */
    private RefundDetailsStatus mRefundDetailsStatus = RefundDetailsStatus.UNKNOWN;
    private EnumSet<RefundDetailsProcess> mRefundDetailsProcesses = EnumSet.noneOf(RefundDetailsProcess.class);
    private List<RefundTransaction> mRefundTransactions;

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
        return mRefundTransactions;
    }

    public void setRefundDetailsStatus(RefundDetailsStatus mRefundDetailsStatus) {
        this.mRefundDetailsStatus = mRefundDetailsStatus;
    }

    public void setRefundDetailsProcesses(EnumSet<RefundDetailsProcess> mRefundDetailsProcesses) {
        this.mRefundDetailsProcesses = mRefundDetailsProcesses;
    }

    public void setRefundTransactions(List<RefundTransaction> mRefundTransactions) {
        this.mRefundTransactions = mRefundTransactions;
    }

    /**
     * Replaces all three fields, null values included, unlike the null-skipping merges elsewhere
     * in this package, so a source with a null list clears the list here. A null source returns
     * early and changes nothing.
     */
    public void mergeWithRefundDetails(RefundDetails refundDetails) {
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
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;

        DefaultRefundDetails that = (DefaultRefundDetails) o;

        // Enum constants are singletons, so comparing the status by reference is enough.
        if(this.mRefundDetailsStatus != that.mRefundDetailsStatus) return false;
        if(this.mRefundDetailsProcesses != null ? !this.mRefundDetailsProcesses.equals(that.mRefundDetailsProcesses) : that.mRefundDetailsProcesses != null) return false;
        return this.mRefundTransactions != null ? this.mRefundTransactions.equals(that.mRefundTransactions) : that.mRefundTransactions == null;

    }

    @Override
    public int hashCode() {
        // Combines the three field hashes by multiplying by 31 and treats null as 0, over the same
        // fields that equals compares.
        int result = this.mRefundDetailsStatus != null ? this.mRefundDetailsStatus.hashCode() : 0;
        result = 31 * result + (this.mRefundDetailsProcesses != null ? this.mRefundDetailsProcesses.hashCode() : 0);
        result = 31 * result + (this.mRefundTransactions != null ? this.mRefundTransactions.hashCode() : 0);
        return result;
    }
}
