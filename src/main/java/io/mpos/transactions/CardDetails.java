/*
 * Exposes the card number both masked and in full, the expiry as separate month and year numbers,
 * raw track data, scheme, fingerprint and numeric country code.
 */
package io.mpos.transactions;

import io.mpos.paymentdetails.PaymentDetailsScheme;

/**
 * The card a transaction was paid with.
 */
public interface CardDetails {

    String getCardHolderName();

    int getExpiryMonth();

    int getExpiryYear();

    String getFingerprint();

    String getMaskedCardNumber();

    PaymentDetailsScheme getScheme();

    String getTrack1();

    String getTrack2();

    String getTrack3();

    String getCardNumber();

    String getCountryCodeNumeric();
}
