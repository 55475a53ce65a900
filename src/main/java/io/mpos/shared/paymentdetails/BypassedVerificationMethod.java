package io.mpos.shared.paymentdetails;

/**
 * A cardholder verification method that was bypassed during the payment.
 */
public enum BypassedVerificationMethod {
    PIN
}
