package io.mpos.transactions.parameters;

/**
 * The benefit category of an EBT transaction.
 */
public enum EbtCategory {
    FOOD
}
