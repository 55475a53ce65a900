package io.mpos.transactions.offline;

import io.mpos.transactions.RefundDetailsStatus;

import java.util.List;

/**
 * The refunds of a submitted offline transaction.
 */
public interface SubmittedRefundDetails {

    RefundDetailsStatus getStatus();

    List<SubmittedRefundTransaction> getRefundTransactions();
}
