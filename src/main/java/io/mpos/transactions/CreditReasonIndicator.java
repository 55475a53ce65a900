package io.mpos.transactions;

/**
 * Why an airline or ancillary purchase is credited.
 */
public enum CreditReasonIndicator {
    ANCILLARY_CANCELLATION,
    AIRLINE_AND_ANCILLARY_CANCELLATION,
    AIRLINE_CANCELLATION,
    PARTIAL_REFUND,
    OTHER
}
