/*
 * Read-only view of one incremental authorization on a pre-authorized transaction: its identifier,
 * creation time, amount, currency, type, status and refund data.
 */
package io.mpos.transactions;

import java.math.BigDecimal;

/**
 * An incremental authorization made on a pre-authorized transaction.
 */
public interface IncrementalAuthorizationTransaction {

    String getIdentifier();

    long getCreatedTimestamp();

    BigDecimal getAmount();

    Currency getCurrency();

    TransactionType getType();

    TransactionStatus getStatus();

    TransactionStatusDetails getStatusDetails();

    RefundDetails getRefundDetails();
}
