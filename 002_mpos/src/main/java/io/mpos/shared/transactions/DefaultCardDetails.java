/*
 * Holds the card data of a transaction: magstripe track data, the full and masked card number,
 * expiry month and year, cardholder name, fingerprint, scheme and numeric country code. It is
 * filled in one of two ways. A MagstripeInformation can be passed in, and CardHelper then parses
 * the number and expiry out of track 2. Otherwise the fields are set one by one through the
 * setters, and mergeWithCardDetails later copies in the values exposed by another CardDetails.
 * toString shows the cardholder name, tracks and card number only as character counts.
 */
package io.mpos.shared.transactions;

import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.provider.CardHelper;
import io.mpos.transactions.CardDetails;

public class DefaultCardDetails implements CardDetails {

    // ======================================================
    // PRIVATE FIELDS
    // ======================================================

    private String cardholderName;

    private String fingerprint;

    private String maskedCardNumber;

    private PaymentDetailsScheme scheme;

    private String track1;

    private String track2;

    private String track3;

    private String cardNumber;

    private String countryCodeNumeric;

    /**
     * Expiry month and year stay 0 unless they are parsed from track 2, set, or merged in.
     */
    private int expiryMonth;

    private int expiryYear;

    // ======================================================
    // CONSTRUCTORS
    // ======================================================

    public DefaultCardDetails() {

    }

    /**
     * Takes the three tracks and the masked account number from the magstripe data as given. The
     * full card number is only parsed when an unencrypted track 2 is present; otherwise it stays
     * null.
     */
    public DefaultCardDetails(MagstripeInformation mi) {
        this.track1 = mi.getUnencryptedTrack1();
        this.track2 = mi.getUnencryptedTrack2();
        this.track3 = mi.getUnencryptedTrack3();
        this.maskedCardNumber = mi.getMaskedAccountNumber();

        // expiry date comes from the unencrypted track 2 if present, else from the masked one
    	String track2orMaskedTrack2;
    	if (mi.getUnencryptedTrack2() != null) {
    		this.cardNumber = CardHelper.parseAccountNumberFromTrack2(mi.getUnencryptedTrack2());
    		track2orMaskedTrack2 = mi.getUnencryptedTrack2();
    	} else {
    		track2orMaskedTrack2 = mi.getMaskedTrack2();
    	}

        // The expiry string comes from whichever track 2 was chosen above, and CardHelper splits
        // it into year and month strings; a null part leaves the matching field at 0.
        String date = CardHelper.parseExpiryDateFromTrack2(track2orMaskedTrack2);
        String y = CardHelper.expiryYearFromExpiryDate(date);
        String m = CardHelper.expiryMonthFromExpiryDate(date);

        // Integer.parseInt throws NumberFormatException if the parsed year is not numeric, so the
        // constructor throws rather than storing a partial expiry.
        if (y != null) {
            expiryYear = Integer.parseInt(y);
        }

        if (m != null) {
            expiryMonth = Integer.parseInt(m);
        }
    }

    // ======================================================
    // PUBLIC METHODS
    // ======================================================

    @Override
    public String getCardHolderName() {
        return cardholderName;
    }

    @Override
    public int getExpiryMonth() {
        return expiryMonth;
    }

    @Override
    public int getExpiryYear() {
        return expiryYear;
    }

    @Override
    public String getFingerprint() {
        return fingerprint;
    }

    @Override
    public String getMaskedCardNumber() {
        return maskedCardNumber;
    }

    @Override
    public PaymentDetailsScheme getScheme() {
        return scheme;
    }

    public String getTrack1() {
        return track1;
    }

    public String getTrack2() {
        return track2;
    }

    public String getTrack3() {
        return track3;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    @Override
    public String getCountryCodeNumeric() {
        return countryCodeNumeric;
    }

    public void setTrack1(String track1) {
        this.track1 = track1;
    }

    public void setTrack2(String track2) {
        this.track2 = track2;
    }

    public void setTrack3(String track3) {
        this.track3 = track3;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setCardHolderName(String cardholderName) {
        this.cardholderName = cardholderName;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public void setMaskedCardNumber(String maskedCardNumber) {
        this.maskedCardNumber = maskedCardNumber;
    }

    public void setScheme(PaymentDetailsScheme scheme) {
        this.scheme = scheme;
    }

    public void setCountryCodeNumeric(String countryCodeNumeric) {
        this.countryCodeNumeric = countryCodeNumeric;
    }

    public void setExpiryMonth(int expiryMonth) {
        this.expiryMonth = expiryMonth;
    }

    public void setExpiryYear(int expiryYear) {
        this.expiryYear = expiryYear;
    }

    /**
     * Overwrites cardholder name, fingerprint, masked number, scheme, country code and expiry with
     * the other object's values, nulls and a zero expiry included. The tracks and the full card
     * number are not touched and keep their current values. A null argument throws
     * NullPointerException.
     */
    public void mergeWithCardDetails(CardDetails cardDetails) {
        this.cardholderName = cardDetails.getCardHolderName();
        this.fingerprint = cardDetails.getFingerprint();
        this.maskedCardNumber = cardDetails.getMaskedCardNumber();
        this.scheme = cardDetails.getScheme();
        this.countryCodeNumeric = cardDetails.getCountryCodeNumeric();
        this.expiryMonth = cardDetails.getExpiryMonth();
        this.expiryYear = cardDetails.getExpiryYear();
    }

    /**
     * Cardholder name, tracks and card number appear only as their length, with null shown as 0
     * chars; for example a 37-character track 2 prints as track2=[37 chars]. Fingerprint, masked
     * number and the remaining fields are printed as they are.
     */
    @Override
    public String toString() {
        return "DefaultCardDetails{" +
                "cardholderName=[" + (cardholderName != null ? cardholderName.length() : 0) + " chars]"+
                ", fingerprint='" + fingerprint + '\'' +
                ", maskedCardNumber='" + maskedCardNumber + '\'' +
                ", scheme=" + scheme +
                ", track1=[" + (track1 != null ? track1.length() : 0) + " chars]" +
                ", track2=[" + (track2 != null ? track2.length() : 0) + " chars]" +
                ", track3=[" +(track3 != null ? track3.length() : 0) + " chars]" +
                ", cardNumber=[" + (cardNumber != null ? cardNumber.length() : 0) + " chars]" +
                ", countryCode=" + countryCodeNumeric +
                ", expirationMonth=" + expiryMonth +
                ", expirationYear=" + expiryYear +
                '}';
    }
}
