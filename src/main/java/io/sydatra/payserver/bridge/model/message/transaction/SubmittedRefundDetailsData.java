/*
 * Smaller refund summary nested in SubmittedTransactionData: a refund status and a list of
 * SubmittedRefundTransactionData, with no process set and no toString.
 */
package io.sydatra.payserver.bridge.model.message.transaction;

import io.mpos.transactions.RefundDetailsStatus;

import java.util.List;

public class SubmittedRefundDetailsData {

    private RefundDetailsStatus status;
    private List<SubmittedRefundTransactionData> refundTransactions;

    public RefundDetailsStatus getStatus() {
        return status;
    }

    public void setStatus(RefundDetailsStatus status) {
        this.status = status;
    }

    public List<SubmittedRefundTransactionData> getRefundTransactions() {
        return refundTransactions;
    }

    public void setRefundTransactions(List<SubmittedRefundTransactionData> refundTransactions) {
        this.refundTransactions = refundTransactions;
    }

}
