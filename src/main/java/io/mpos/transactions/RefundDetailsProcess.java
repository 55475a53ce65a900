package io.mpos.transactions;

/**
 * How a transaction can be refunded.
 */
public enum RefundDetailsProcess {
    SAME_CARD,
    ANY_CARD,
    WITHOUT_CARD
}
