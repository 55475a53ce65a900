package io.mpos.transactions;

/**
 * Whether an airline ticket is new or a change of an earlier one.
 */
public enum TicketUpdateIndicator {
    NEW,
    CHANGE
}
