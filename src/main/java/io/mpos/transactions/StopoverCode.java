package io.mpos.transactions;

/**
 * Whether a flight leg includes a stopover.
 */
public enum StopoverCode {
    STOPOVER,
    NO_STOPOVER
}
