package io.mpos.transactions;

/**
 * Before or after noon.
 */
public enum TimeSegment {
    AM,
    PM
}
