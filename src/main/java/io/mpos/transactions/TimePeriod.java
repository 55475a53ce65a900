package io.mpos.transactions;

/**
 * The period a rental rate applies to.
 */
public enum TimePeriod {
    DAILY,
    WEEKLY,
    MONTHLY
}
