package io.mpos.shared.paymentdetails;

/**
 * Why a card payment fell back from chip to another interface; UNKNOWN when no reason applies.
 */
public enum PaymentDetailsFallbackReason {
    UNKNOWN,
    CARD_ERROR,
    CARD_NO_MATCHING_APPLICATION
}
