/*
 * Holds what is known about one magnetic-stripe card read: the masked account number and track 2,
 * a service code object, a track format, encrypted SRED, PIN and MAC data with their KSNs, plain
 * track data, the cardholder name and the related transaction. The track-2 constructor masks the
 * track, takes the account number from it and looks up the card scheme. It then picks the format
 * with parseFormat, and only for ISO builds the service code through MagstripeServiceCodeFactory.
 * The account-number constructor skips the track and always assumes ISO. Later reads are folded in
 * with mergeWithMagstripeInformation, which overwrites only with non-null values.
 */
package io.mpos.shared.paymentdetails;

import io.mpos.core.common.obfuscated.DummySignatureMagstripeServiceCode;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.shared.provider.CardHelper;
import io.mpos.transactions.Transaction;

import java.util.Arrays;

public class MagstripeInformation {

    public enum Format {
        ISO,
        ANSI;
    }

    private String maskedAccountNumber;
    private MagstripeServiceCode serviceCode;
    /**
     * Set only by the two argument constructors, since there is no setter and the merge skips it;
     * the no-argument constructor leaves it null.
     */
    private MagstripeInformation.Format format;
    private String sredData;
    private String sredKSN;
    private String pinData;
    private String pinKSN;
    private String macData;
    private String macKSN;
    /**
     * Set only through setRawTrack2; neither constructor nor the merge touches it.
     */
    private byte [] rawTrack2;
    private String maskedTrack2;
    private String unencryptedTrack1;
    private String unencryptedTrack2;
    private String unencryptedTrack3;
    private String cardholderName;
    private Transaction transaction;

    /**
     * Leaves every field null, including format and serviceCode; callers fill it through the
     * setters or a merge.
     */
    public MagstripeInformation() {}

    public MagstripeInformation(String maskedTrack2){

        // The input is masked again before anything is parsed, so the account number, scheme and
        // service code are all derived from the masked form.
        this.maskedTrack2 = CardHelper.maskTrack2Data(maskedTrack2);

        this.maskedAccountNumber = CardHelper.parseAccountNumberFromTrack2(this.maskedTrack2);
        // The scheme decides both the track format below and which service code class the factory
        // creates.
        PaymentDetailsScheme scheme = CardHelper.schemeForAccountNumber(this.maskedAccountNumber, true);

        this.format = parseFormat(scheme, this.maskedTrack2);
        // Only ISO tracks get a scheme-specific service code; if the parsed service code is null
        // the factory returns null, leaving serviceCode null.
        if (this.format == Format.ISO) {
            this.serviceCode = MagstripeServiceCodeFactory.build(scheme,
                    CardHelper.parseServiceCodeFromTrack2(this.maskedTrack2),
                    this);
        } else {
            // ANSI tracks get a dummy signature service code whatever the track contains.
            this.serviceCode = new DummySignatureMagstripeServiceCode();
        }
    }

    /**
     * Builds from an account number and a service code without any track, so maskedTrack2 stays
     * null and the format is fixed to ISO with no length check.
     */
    public MagstripeInformation(String maskedAccountNumber, String serviceCode) {

        this.maskedAccountNumber = CardHelper.maskAccountNumber(maskedAccountNumber);

        PaymentDetailsScheme scheme = CardHelper.schemeForAccountNumber(this.maskedAccountNumber, true);

        this.format = MagstripeInformation.Format.ISO;

        // A missing service code falls back to the dummy signature code instead of the factory's
        // null result.
        if(serviceCode != null) {
            this.serviceCode = MagstripeServiceCodeFactory.build(scheme,
                    serviceCode,
                    this);
        } else {
            this.serviceCode = new DummySignatureMagstripeServiceCode();
        }
    }

    /**
     * Folds a newer read into this one field by field: a non-null value in the argument replaces
     * this object's value, and a null leaves it alone. format, rawTrack2 and unencryptedTrack1 and
     * 2 are not looked at, so they keep this object's values. A null argument does nothing.
     */
    public void mergeWithMagstripeInformation(MagstripeInformation newMagstripeInformation) {
        if(newMagstripeInformation == null) {
            return;
        }

        if(newMagstripeInformation.maskedAccountNumber != null) {
            this.maskedAccountNumber = newMagstripeInformation.maskedAccountNumber;
        }

        if(newMagstripeInformation.serviceCode != null) {
            this.serviceCode = newMagstripeInformation.serviceCode;
        }

        if(newMagstripeInformation.sredData != null) {
            this.sredData = newMagstripeInformation.sredData;
        }

        if(newMagstripeInformation.sredKSN != null) {
            this.sredKSN = newMagstripeInformation.sredKSN;
        }

        if(newMagstripeInformation.pinData != null) {
            this.pinData = newMagstripeInformation.pinData;
        }

        if(newMagstripeInformation.pinKSN != null) {
            this.pinKSN = newMagstripeInformation.pinKSN;
        }

        if(newMagstripeInformation.macData != null) {
            this.macData = newMagstripeInformation.macData;
        }

        if(newMagstripeInformation.macKSN != null) {
            this.macKSN = newMagstripeInformation.macKSN;
        }

        if(newMagstripeInformation.maskedTrack2 != null) {
            this.maskedTrack2 = newMagstripeInformation.maskedTrack2;
        }

        if(newMagstripeInformation.unencryptedTrack3 != null) {
            this.unencryptedTrack3 = newMagstripeInformation.unencryptedTrack3;
        }

        if(newMagstripeInformation.cardholderName != null) {
            this.cardholderName = newMagstripeInformation.cardholderName;
        }

        if(newMagstripeInformation.transaction != null) {
            this.transaction = newMagstripeInformation.transaction;
        }
    }

    public String getMaskedAccountNumber() {
        return maskedAccountNumber;
    }

    public void setMaskedAccountNumber(String maskedAccountNumber) {
        this.maskedAccountNumber = maskedAccountNumber;
    }

    public String getMaskedTrack2() {
        return maskedTrack2;
    }

    public void setRawTrack2(byte [] rawTrack2) {
        this.rawTrack2 = rawTrack2;
    }

    public byte [] getRawTrack2() {
        return rawTrack2;
    }

    public void setMaskedTrack2(String maskedTrack2) {
        this.maskedTrack2 = maskedTrack2;
    }

    public String getUnencryptedTrack1() {
        return unencryptedTrack1;
    }

    public void setUnencryptedTrack1(String unencryptedTrack1) {
        this.unencryptedTrack1 = unencryptedTrack1;
    }

    public String getUnencryptedTrack2() {
        return unencryptedTrack2;
    }

    public void setUnencryptedTrack2(String unencryptedTrack2) {
        this.unencryptedTrack2 = unencryptedTrack2;
    }

    public String getUnencryptedTrack3() {
        return unencryptedTrack3;
    }

    public void setUnencryptedTrack3(String unencryptedTrack3) {
        this.unencryptedTrack3 = unencryptedTrack3;
    }

    public String getSredData() {
        return sredData;
    }

    public void setSredData(String sredData) {
        this.sredData = sredData;
    }

    public String getSredKSN() {
        return sredKSN;
    }

    public void setSredKSN(String sredKSN) {
        this.sredKSN = sredKSN;
    }

    public MagstripeServiceCode getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(MagstripeServiceCode serviceCode) {
        this.serviceCode = serviceCode;
    }

    public String getPinData() {
        return pinData;
    }

    public void setPinData(String pinData) {
        this.pinData = pinData;
    }

    public String getPinKSN() {
        return pinKSN;
    }

    public void setPinKSN(String pinKSN) {
        this.pinKSN = pinKSN;
    }

    public String getMacData() {
        return macData;
    }

    public void setMacData(String macData) {
        this.macData = macData;
    }

    public String getMacKSN() {
        return macKSN;
    }

    public void setMacKSN(String macKSN) {
        this.macKSN = macKSN;
    }

    public String getCardholderName() {
        return cardholderName;
    }

    public void setCardholderName(String cardholderName) {
        this.cardholderName = cardholderName;
    }

    public Transaction getTransaction() {
        return transaction;
    }

    public void setTransaction(Transaction transaction) {
        this.transaction = transaction;
    }

    /**
     * The transaction is shown only by its identifier, and rawTrack2 as a list of byte values.
     */
    @Override
    public String toString() {
        return "MagstripeInformation{" +
                "maskedAccountNumber='" + maskedAccountNumber + '\'' +
                ", serviceCode=" + serviceCode +
                ", format=" + format +
                ", sredData='" + sredData + '\'' +
                ", sredKSN='" + sredKSN + '\'' +
                ", pinData='" + pinData + '\'' +
                ", pinKSN='" + pinKSN + '\'' +
                ", macData='" + macData + '\'' +
                ", macKSN='" + macKSN + '\'' +
                ", rawTrack2=" + Arrays.toString(rawTrack2) +
                ", maskedTrack2='" + maskedTrack2 + '\'' +
                ", unencryptedTrack1='" + unencryptedTrack1 + '\'' +
                ", unencryptedTrack2='" + unencryptedTrack2 + '\'' +
                ", unencryptedTrack3='" + unencryptedTrack3 + '\'' +
                ", cardholderName='" + cardholderName + '\'' +
                ", transactionId=" + (transaction!= null ? transaction.getIdentifier() : "null") +
                '}';
    }

    /**
     * Minimum masked track 2 length for an Amex card to count as ISO: a 37-character track gives
     * ISO, a 36-character one ANSI.
     */
    private static final int AMEX_ISO_TRACK_LENGTH = 37;
    /**
     * Maps the card scheme to a track format: every scheme except American Express yields ISO,
     * including any scheme not named, which falls to default and keeps the initial ISO.
     */
    private MagstripeInformation.Format parseFormat(final PaymentDetailsScheme scheme, final String maskedTrack2) {
        MagstripeInformation.Format format = Format.ISO;
        switch (scheme) {
            case UNKNOWN:
            case MASTERCARD:
            case MASTERCARD_COMMON_DEBIT:
            case MAESTRO:
            case DINERS:
            case DISCOVER:
            case DISCOVER_COMMON_DEBIT:
            case JCB:
            case VISA:
            case VISA_COMMON_DEBIT:
            case VISA_ELECTRON:
            case VISA_INTERLINK:
            case UNION_PAY:
            case UNION_PAY_COMMON_DEBIT:
            case GH_LINK:
            case VALUE_LINK:
            case CARTES_BANCAIRES:
            case INTERAC:
                format = Format.ISO;
                break;

            case AMERICAN_EXPRESS:
                // an Amex track 2 shorter than the ISO length is treated as ANSI
                if (maskedTrack2.length() >= AMEX_ISO_TRACK_LENGTH)
                    format = Format.ISO;
                else
                    format = Format.ANSI;
                break;

            default: break;
        }

        return format;
    }
}
