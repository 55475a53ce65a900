/*
 * Read-only view of one refund on a transaction; unlike an incremental authorization, it carries a
 * type details code and no refund details.
 */
package io.mpos.transactions;

import java.math.BigDecimal;

/**
 * A refund made on a transaction.
 */
public interface RefundTransaction {

    String getIdentifier();

    long getCreatedTimestamp();

    BigDecimal getAmount();

    Currency getCurrency();

    TransactionType getType();

    TransactionTypeDetailsCode getCode();

    TransactionStatus getStatus();

    TransactionStatusDetails getStatusDetails();
}
