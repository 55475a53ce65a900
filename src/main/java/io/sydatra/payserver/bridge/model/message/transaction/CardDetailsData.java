/*
 * Mutable message model for card details, with a getter and a setter for each field and a toString
 * that prints every field. No setter checks its input, and the object fields stay null until they
 * are set.
 */
package io.sydatra.payserver.bridge.model.message.transaction;

import io.mpos.paymentdetails.PaymentDetailsScheme;

/**
 * Card details as carried in a message. Only the masked card number is sent; every field may be unset.
 */
public class CardDetailsData {

    private PaymentDetailsScheme scheme;
    private String maskedCardNumber;
    private String cardHolderName;
    /**
     * A primitive int, so an unset month reads as 0 rather than null, and it cannot be told apart
     * from an explicit 0.
     */
    private int expiryMonth;
    /**
     * Same as the month: an unset year reads as 0.
     */
    private int expiryYear;
    private String fingerprint;
    /**
     * Held as a String, so a numeric code keeps its leading zeros; for example, "040" stays three
     * characters instead of becoming 40.
     */
    private String countryCodeNumeric;

    public PaymentDetailsScheme getScheme() {
        return scheme;
    }

    public void setScheme(PaymentDetailsScheme scheme) {
        this.scheme = scheme;
    }

    public String getMaskedCardNumber() {
        return maskedCardNumber;
    }

    public void setMaskedCardNumber(String maskedCardNumber) {
        this.maskedCardNumber = maskedCardNumber;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public int getExpiryMonth() {
        return expiryMonth;
    }

    public void setExpiryMonth(int expiryMonth) {
        this.expiryMonth = expiryMonth;
    }

    public int getExpiryYear() {
        return expiryYear;
    }

    public void setExpiryYear(int expiryYear) {
        this.expiryYear = expiryYear;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public String getCountryCodeNumeric() {
        return countryCodeNumeric;
    }

    public void setCountryCodeNumeric(String countryCodeNumeric) {
        this.countryCodeNumeric = countryCodeNumeric;
    }

    /**
     * Prints the card holder name and the fingerprint along with the masked number, so any log
     * line built from this object contains all three.
     */
    @Override
    public String toString() {
        return "CardDetailsData{" +
                "scheme=" + scheme +
                ", maskedCardNumber='" + maskedCardNumber + '\'' +
                ", cardHolderName='" + cardHolderName + '\'' +
                ", expiryMonth=" + expiryMonth +
                ", expiryYear=" + expiryYear +
                ", fingerprint='" + fingerprint + '\'' +
                ", countryCodeNumeric='" + countryCodeNumeric + '\'' +
                '}';
    }
}
