package io.mpos.transactions;

/**
 * The kind of a transaction.
 */
public enum TransactionType {
    UNKNOWN,
    CHARGE,
    PREAUTHORIZE,
    REFUND,
    VERIFICATION,
    INCREMENTAL_AUTHORIZATION,
    ACTIVATION,
    BALANCE_INQUIRY,
    CASHOUT
}
