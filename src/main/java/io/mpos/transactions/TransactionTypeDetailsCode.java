package io.mpos.transactions;

/**
 * Refines the type of a transaction.
 */
public enum TransactionTypeDetailsCode {
    INCREMENTAL_AUTHORIZATION,
    REFUND_BEFORE_CLEARING,
    REFUND_AFTER_CLEARING
}
