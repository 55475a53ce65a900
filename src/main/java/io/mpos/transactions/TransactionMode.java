package io.mpos.transactions;

/**
 * Whether a transaction is processed online or stored offline for later submission.
 */
public enum TransactionMode {
    ONLINE,
    OFFLINE
}
