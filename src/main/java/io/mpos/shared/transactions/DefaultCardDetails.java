/*
 * Holds the card data of a transaction: track data, card number, cardholder name, fingerprint,
 * masked number, scheme, numeric country code and expiry month and year. It is filled either field
 * by field through the setters or from magstripe data. In the magstripe case the expiry is parsed
 * out of track 2, and the card number is taken only from an unencrypted track 2.
 * mergeWithCardDetails then copies the descriptive fields of another CardDetails over this one and
 * leaves the track data and card number as they are.
 */
package io.mpos.shared.transactions;

import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.provider.CardHelper;
import io.mpos.transactions.CardDetails;

public class DefaultCardDetails implements CardDetails{
    private String track1;
    private String track2;
    private String track3;
    private String cardNumber;
    private String cardholderName;
    private String fingerprint;
    private String maskedCardNumber;
    private PaymentDetailsScheme scheme;
    private String countryCodeNumeric;
    /**
     * The expiry fields are plain ints, so they read 0 until the magstripe constructor, a setter
     * or a merge sets them.
     */
    private int expiryMonth;
    private int expiryYear;

    /**
     * Leaves every reference field null and both expiry fields 0, so callers fill it through the
     * setters.
     */
    public DefaultCardDetails() {
    }

    public DefaultCardDetails(MagstripeInformation magstripeInformation) {
        track1 = magstripeInformation.getUnencryptedTrack1();
        track2 = magstripeInformation.getUnencryptedTrack2();
        track3 = magstripeInformation.getUnencryptedTrack3();
        maskedCardNumber = magstripeInformation.getMaskedAccountNumber();

        String trackToUse;
        // Only an unencrypted track 2 yields a full card number. With just a masked track 2,
        // cardNumber stays null and the masked track is used only to read the expiry.
        if (magstripeInformation.getUnencryptedTrack2() != null) {
            trackToUse = magstripeInformation.getUnencryptedTrack2();
            cardNumber = CardHelper.parseAccountNumberFromTrack2(trackToUse);
        } else {
            trackToUse = magstripeInformation.getMaskedTrack2();
        }

        // The expiry is always read from the chosen track 2, never from track 1 or track 3.
        String expiryDate = CardHelper.parseExpiryDateFromTrack2(trackToUse);
        String expiryYearString = CardHelper.expiryYearFromExpiryDate(expiryDate);
        String expiryMonthString = CardHelper.expiryMonthFromExpiryDate(expiryDate);

        // Integer.valueOf throws NumberFormatException if the extracted text is null or not a
        // decimal number, so construction fails rather than leaving a half-filled object. Leading
        // zeros are accepted, so a month text of "07" becomes 7.
        expiryYear = Integer.valueOf(expiryYearString);
        expiryMonth = Integer.valueOf(expiryMonthString);
    }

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

    @Override
    public String getTrack1() {
        return track1;
    }

    @Override
    public String getTrack2() {
        return track2;
    }

    @Override
    public String getTrack3() {
        return track3;
    }

    @Override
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

    public void setCardHolderName(String cardHolderName) {
        this.cardholderName = cardHolderName;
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
     * Overwrites these seven fields with the argument's values unconditionally, so a null there
     * replaces a value here. track1 to track3 and cardNumber are kept. cardDetails must not be
     * null, or the first getter call throws NullPointerException.
     */
    public void mergeWithCardDetails(CardDetails cardDetails) {
        cardholderName = cardDetails.getCardHolderName();
        fingerprint = cardDetails.getFingerprint();
        maskedCardNumber = cardDetails.getMaskedCardNumber();
        scheme = cardDetails.getScheme();
        countryCodeNumeric = cardDetails.getCountryCodeNumeric();
        expiryMonth = cardDetails.getExpiryMonth();
        expiryYear = cardDetails.getExpiryYear();
    }

    @Override
    public String toString() {
        // Cardholder name, fingerprint and masked number are printed as they are. Track data and
        // the full card number appear only as null or <redacted>, so log output shows whether they
        // are present without showing their content.
        return "DefaultCardDetails{" +
                "cardholderName='" + cardholderName + '\'' +
                ", fingerprint='" + fingerprint + '\'' +
                ", maskedCardNumber='" + maskedCardNumber + '\'' +
                ", scheme=" + scheme +
                ", track1=" + (track1 == null ? "null" : "<redacted>") +
                ", track2=" + (track2 == null ? "null" : "<redacted>") +
                ", track3=" + (track3 == null ? "null" : "<redacted>") +
                ", cardNumber=" + (cardNumber == null ? "null" : "<redacted>") +
                ", countryCode=" + countryCodeNumeric +
                ", expirationMonth=" + expiryMonth +
                ", expirationYear=" + expiryYear +
                '}';
    }
}
