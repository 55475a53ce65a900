package io.mpos.transactions.offline;

import io.mpos.transactions.TransactionStatusDetails;

/**
 * The result of submitting an offline refund.
 */
public interface SubmittedRefundTransaction {

    String getIdentifier();

    TransactionStatusDetails getStatusDetails();
}
