package io.mpos.transactions;

/**
 * Whether an airline ticket can be refunded.
 */
public enum RestrictedTicketIndicator {
    REFUNDABLE,
    NONREFUNDABLE
}
