package io.mpos.transactions.offline;

import io.mpos.transactions.TransactionStatusDetails;

/**
 * The result of submitting an offline transaction.
 */
public interface SubmittedTransaction {

    String getIdentifier();

    TransactionStatusDetails getStatusDetails();

    SubmittedRefundDetails getRefundDetails();
}
