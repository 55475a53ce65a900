package io.mpos.paymentdetails;

/**
 * Progress of the PIN entry.
 */
public enum PinInformationStatus {
    STARTED,
    UPDATED,
    INCORRECT,
    LAST_TRY,
    COMPLETED
}
