/*
 * Pairs a refund transaction's identifier with its TransactionStatusDetailsData. It is the element
 * type of SubmittedRefundDetailsData's list and carries no refund details of its own.
 */
package io.sydatra.payserver.bridge.model.message.transaction;

public class SubmittedRefundTransactionData {

    private String identifier;
    private TransactionStatusDetailsData statusDetails;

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

}
