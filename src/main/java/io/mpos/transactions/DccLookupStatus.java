package io.mpos.transactions;

/**
 * The outcome of the lookup for a dynamic currency conversion offer.
 */
public enum DccLookupStatus {
    UNKNOWN,
    SUCCESSFUL,
    NOT_SUCCESSFUL,
    SAME_CURRENCY
}
