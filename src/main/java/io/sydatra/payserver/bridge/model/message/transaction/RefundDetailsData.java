/*
 * Bean holding an EnumSet of SDK RefundDetailsProcess values, a RefundDetailsStatus and a list of
 * RefundTransactionData. Both collections are stored and returned by reference, not copied.
 */
package io.sydatra.payserver.bridge.model.message.transaction;

import io.mpos.transactions.RefundDetailsProcess;
import io.mpos.transactions.RefundDetailsStatus;

import java.util.EnumSet;
import java.util.List;

public class RefundDetailsData {

    public EnumSet<RefundDetailsProcess> getProcess() {
        return process;
    }

    public void setProcess(EnumSet<RefundDetailsProcess> process) {
        this.process = process;
    }

    public RefundDetailsStatus getStatus() {
        return status;
    }

    public void setStatus(RefundDetailsStatus status) {
        this.status = status;
    }

    public List<RefundTransactionData> getRefundTransactions() {
        return refundTransactions;
    }

    public void setRefundTransactions(List<RefundTransactionData> refundTransactions) {
        this.refundTransactions = refundTransactions;
    }

    /**
     * The EnumSet prints its members in enum declaration order; the list uses
     * RefundTransactionData's own toString, and unset fields print as "null".
     */
    @Override
    public String toString() {
        return "RefundDetailsData{" +
                "process=" + process +
                ", status=" + status +
                ", refundTransactions=" + refundTransactions +
                '}';
    }

    private EnumSet<RefundDetailsProcess> process;
    private RefundDetailsStatus status;
    private List<RefundTransactionData> refundTransactions;
}
