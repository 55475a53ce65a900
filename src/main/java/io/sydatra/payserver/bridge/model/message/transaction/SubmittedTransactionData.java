/*
 * One entry in SubmitTransactionsBatchResponse's list: an identifier, its
 * TransactionStatusDetailsData and SubmittedRefundDetailsData, which is null until set. It matches
 * SubmittedRefundTransactionData apart from the refund details, so nesting stops after one level,
 * because refund entries carry no further refunds.
 */
package io.sydatra.payserver.bridge.model.message.transaction;

public class SubmittedTransactionData {

    private String identifier;
    private TransactionStatusDetailsData statusDetails;
    private SubmittedRefundDetailsData refundDetails;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public TransactionStatusDetailsData getStatusDetails() {
        return statusDetails;
    }

    public void setStatusDetails(TransactionStatusDetailsData statusDetails) {
        this.statusDetails = statusDetails;
    }

    public SubmittedRefundDetailsData getRefundDetails() {
        return refundDetails;
    }

    public void setRefundDetails(SubmittedRefundDetailsData refundDetails) {
        this.refundDetails = refundDetails;
    }

}
