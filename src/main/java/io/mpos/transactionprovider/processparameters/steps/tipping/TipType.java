package io.mpos.transactionprovider.processparameters.steps.tipping;

/**
 * The kind of tipping a tipping step asks for.
 */
public enum TipType {
    NORMAL,
    TOTAL,
    PERCENTAGE,
    PERCENTAGE_CHOICE,
    FIXED_PERCENTAGE
}
