package io.mpos.paymentdetails;

/**
 * The account an Interac card debits.
 */
public enum InteracAccountType {
    CHECKING,
    SAVINGS
}
