/*
 * Holds magnetic-stripe card data: a masked account number, a track format and a parsed service
 * code, plus SRED, PIN and MAC strings, raw and masked track 2, the three unencryptedTrack
 * strings, the cardholder name and a linked transaction. The one-argument constructor derives
 * everything from a track 2 string. It masks the string, reads the account number from the masked
 * text, looks up the scheme, picks ISO or ANSI format, and builds a scheme-specific service code
 * through MagstripeServiceCodeFactory for ISO only. The two-argument constructor starts from an
 * account number and an explicit service code instead. Later data is added with setters or
 * mergeWithMagstripeInformation.
 */
package io.mpos.shared.paymentdetails;

import io.mpos.core.common.obfuscated.NoServiceCode;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.shared.provider.CardHelper;
import io.mpos.shared.transactions.BaseTransaction;

public class MagstripeInformation {
    private String maskedAccountNumber;
    private MagstripeServiceCode serviceCode;
    private Format format;

    private String sredData;
    private String sredKSN;
    private String pinData;
    private String pinKSN;
    private String macData;
    private String macKSN;

    private byte[] rawTrack2;
    private String maskedTrack2;
    private String unencryptedTrack1;
    private String unencryptedTrack2;
    private String unencryptedTrack3;
    private String cardholderName;

    /**
     * Only the identifier of this transaction is read in this class, by toString; a merge copies
     * the reference.
     */
    private BaseTransaction transaction;

    /**
     * Minimum masked track 2 length, in characters, at which an American Express track counts as
     * ISO rather than ANSI in parseFormat.
     */
    private static final int AMEX_ISO_TRACK_LENGTH = 37;

    public MagstripeInformation() {
        // no-op
    }

    /**
     * Each step reads the field set by the step before it, so the order matters: the account
     * number comes from the masked track, the scheme from the account number, and the format from
     * the scheme and the track. MaestroAndMasterCardServiceCode receives this object while
     * serviceCode is still unset. If the track yields no service code, the factory returns null
     * and serviceCode stays null rather than becoming a NoServiceCode.
     */
    public MagstripeInformation(String maskedTrack2) {
        this.maskedTrack2 = CardHelper.maskTrack2Data(maskedTrack2);
        this.maskedAccountNumber = CardHelper.parseAccountNumberFromTrack2(this.maskedTrack2);
        final PaymentDetailsScheme scheme  = CardHelper.schemeForAccountNumber(this.maskedAccountNumber, true);
        this.format = parseFormat(scheme, this.maskedTrack2);

        if (format == Format.ISO) {
            this.serviceCode = MagstripeServiceCodeFactory.build(scheme, CardHelper.parseServiceCodeFromTrack2(this.maskedTrack2), this);
        } else {
            // ANSI tracks get a NoServiceCode object, so this branch never leaves serviceCode
            // null.
            this.serviceCode = new NoServiceCode();
        }
    }

    /**
     * No track data is set on this path. The format is fixed to ISO whatever the scheme, and a
     * null serviceCode gives a NoServiceCode without calling the factory.
     */
    public MagstripeInformation(String maskedAccountNumber, String serviceCode) {
        this.maskedAccountNumber = CardHelper.maskAccountNumber(maskedAccountNumber);
        final PaymentDetailsScheme scheme = CardHelper.schemeForAccountNumber(this.maskedAccountNumber, true);
        this.format = Format.ISO;

        if (serviceCode != null) {
            this.serviceCode = MagstripeServiceCodeFactory.build(scheme, serviceCode, this);
        } else {
            this.serviceCode = new NoServiceCode();
        }
    }

    /**
     * Lays the non-null fields of the argument over this object and ignores a null argument.
     * format, rawTrack2, unencryptedTrack1 and unencryptedTrack2 are not carried over, so they
     * keep this object's values. serviceCode and transaction are taken by reference, so both
     * objects then share them.
     */
    public void mergeWithMagstripeInformation(final MagstripeInformation magstripeInformation) {
        if (magstripeInformation == null) {
            return;
        }
        if (magstripeInformation.maskedAccountNumber != null) this.maskedAccountNumber = magstripeInformation.maskedAccountNumber;
        if (magstripeInformation.serviceCode != null) this.serviceCode = magstripeInformation.serviceCode;
        if (magstripeInformation.sredData != null) this.sredData = magstripeInformation.sredData;
        if (magstripeInformation.sredKSN != null) this.sredKSN = magstripeInformation.sredKSN;
        if (magstripeInformation.pinData != null) this.pinData = magstripeInformation.pinData;
        if (magstripeInformation.pinKSN != null) this.pinKSN = magstripeInformation.pinKSN;
        if (magstripeInformation.macData != null) this.macData = magstripeInformation.macData;
        if (magstripeInformation.macKSN != null) this.macKSN = magstripeInformation.macKSN;
        if (magstripeInformation.maskedTrack2 != null) this.maskedTrack2 = magstripeInformation.maskedTrack2;
        if (magstripeInformation.unencryptedTrack3 != null) this.unencryptedTrack3 = magstripeInformation.unencryptedTrack3;
        if (magstripeInformation.cardholderName != null) this.cardholderName = magstripeInformation.cardholderName;
        if (magstripeInformation.transaction != null) this.transaction = magstripeInformation.transaction;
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

    public void setRawTrack2(byte[] rawTrack2) {
        this.rawTrack2 = rawTrack2;
    }

    public byte[] getRawTrack2() {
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

    public BaseTransaction getTransaction() {
        return transaction;
    }

    public void setTransaction(BaseTransaction transaction) {
        this.transaction = transaction;
    }

    /**
     * The SRED, PIN, MAC, raw track, unencryptedTrack and cardholder name fields appear only as
     * lengths, while the masked account number and masked track 2 are printed in full. The
     * transaction appears as its identifier, or as the text null when absent.
     */
    @Override
    public String toString() {
        return  "MagstripeInformation{" +
                "maskedAccountNumber='" + maskedAccountNumber + '\'' +
                ", serviceCode=" + serviceCode +
                ", format=" + format +
                ", sredData=[" + (sredData != null ? sredData.length(): 0) + " chars]" +
                ", sredKSN=[" + (sredKSN != null ? sredKSN.length(): 0) + " chars]" +
                ", pinData=[" + (pinData != null ? pinData.length() : 0 ) + " chars]" +
                ", pinKSN=[" + (pinKSN != null ? pinKSN.length(): 0) + " chars]" +
                ", macData=[" + (macData != null ? macData.length() : 0) + " chars]" +
                ", macKSN=[" + (macKSN != null ? macKSN.length() : 0) + " chars]" +
                ", rawTrack2=[" + (rawTrack2 != null ? rawTrack2.length : 0) + " bytes]" +
                ", maskedTrack2='" + maskedTrack2 + '\'' +
                ", unencryptedTrack1=[" + (unencryptedTrack1 != null ? unencryptedTrack1.length() : 0) + " chars]" +
                ", unencryptedTrack2=[" + (unencryptedTrack2 != null ? unencryptedTrack2.length() : 0) + " chars]" +
                ", unencryptedTrack3=[" + (unencryptedTrack3 != null ? unencryptedTrack3.length() : 0) + " chars]" +
                ", cardholderName=[" + (cardholderName != null ? cardholderName.length() : 0) + " chars]" +
                ", transactionId=" + (transaction != null ? transaction.getIdentifier() : "null") +
                '}';
    }

    /**
     * Chooses ISO unless the scheme is American Express or its common debit variant and the masked
     * track is shorter than AMEX_ISO_TRACK_LENGTH. A 36-character Amex track gives ANSI and a
     * 37-character one gives ISO. For those two schemes maskedTrack2 must be non-null, since its
     * length is read. Any scheme value not listed in the switch keeps the ISO default.
     */
    private Format parseFormat(PaymentDetailsScheme scheme, String maskedTrack2) {
        Format format = Format.ISO; // Default value if nothing matches below

        switch (scheme) {
            case AMERICAN_EXPRESS:
            case AMEX_COMMON_DEBIT:
                if (maskedTrack2.length() < AMEX_ISO_TRACK_LENGTH) {
                    format = Format.ANSI;
                } else {
                    format = Format.ISO;
                }
                break;
            case DINERS:
            case DISCOVER:
            case JCB:
            case MASTERCARD:
            case MASTERCARD_COMMON_DEBIT:
            case MAESTRO:
            case VISA:
            case VISA_COMMON_DEBIT:
            case VISA_ELECTRON:
            case VISA_INTERLINK:
            case UNION_PAY:
            case UNION_PAY_COMMON_DEBIT:
            case UNKNOWN:
            case DISCOVER_COMMON_DEBIT:
            case GH_LINK:
            case VALUE_LINK:
            case CARTES_BANCAIRES:
            case INTERAC:
            case EBT:
            case MEEZA:
                format = Format.ISO;
                break;
        }

        return format;
    }

    /**
     * In the one-argument constructor, only ISO tracks have their service code parsed from track
     * 2.
     */
    public static enum Format {
        ISO,
        ANSI
    }
}
