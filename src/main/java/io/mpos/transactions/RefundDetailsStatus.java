package io.mpos.transactions;

/**
 * Whether and how a transaction can still be refunded.
 */
public enum RefundDetailsStatus {
    UNKNOWN,
    REFUNDABLE_PARTIAL_AND_FULL,
    REFUNDABLE_FULL_ONLY,
    NON_REFUNDABLE,
    REFUNDED
}
