package io.mpos.transactions;

/**
 * The kind of an airline purchase.
 */
public enum PurchaseType {
    TICKET,
    EXCHANGE,
    REFUND,
    MISCELLANEOUS
}
