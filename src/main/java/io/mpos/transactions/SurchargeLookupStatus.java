package io.mpos.transactions;

/**
 * The outcome of the lookup for a surcharge.
 */
public enum SurchargeLookupStatus {
    UNKNOWN,
    SUCCESSFUL,
    NOT_SUCCESSFUL
}
