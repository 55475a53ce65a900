/*
 * Holds what is read from a chip card: masked account number, card sequence number, expiry date,
 * masked track 2 in string and raw byte form, cardholder name, and the sred, pin and mac data with
 * their KSN values. mergeWithIccInformation lets a later, partial read update an earlier one field
 * by field. equals and hashCode compare every field by value, so two instances with the same
 * content count as equal.
 */
package io.mpos.shared.paymentdetails;

import java.util.Arrays;

public class IccInformation {

    protected String maskedAccountNumber;
    protected String cardSequenceNUmber;
    protected String expirationDate;

    protected String sredData;
    protected String sredKSN;
    protected String pinData;
    protected String pinKSN;
    private String macData;
    private String macKSN;

    protected String maskedTrack2;
    /**
     * The setter stores the array reference as given, with no copy; equals and hashCode use its
     * contents through Arrays, not its identity.
     */
    private byte[] rawMaskedTrack2Equivalent;
    protected String cardholderName;

    /**
     * Copies each non-null field from the argument, so a null never erases a value already held
     * and the argument's values win; a null argument changes nothing. rawMaskedTrack2Equivalent is
     * not among the copied fields and keeps this object's value.
     */
    public void mergeWithIccInformation(IccInformation iccInformation){
        if(iccInformation==null) {
            return;
        }

        if(iccInformation.maskedAccountNumber!=null) {
            this.maskedAccountNumber = iccInformation.maskedAccountNumber;
        }
        if(iccInformation.cardSequenceNUmber!=null) {
            this.cardSequenceNUmber = iccInformation.cardSequenceNUmber;
        }
        if(iccInformation.expirationDate!=null) {
            this.expirationDate = iccInformation.expirationDate;
        }
        if(iccInformation.sredData!=null) {
            this.sredData = iccInformation.sredData;
        }
        if(iccInformation.sredKSN!=null) {
            this.sredKSN = iccInformation.sredKSN;
        }
        if(iccInformation.pinData!=null) {
            this.pinData = iccInformation.pinData;
        }
        if(iccInformation.pinKSN!=null) {
            this.pinKSN = iccInformation.pinKSN;
        }
        if(iccInformation.macData!=null) {
            this.macData = iccInformation.macData;
        }
        if(iccInformation.macKSN!=null) {
            this.macKSN = iccInformation.macKSN;
        }
        if(iccInformation.maskedTrack2!=null) {
            this.maskedTrack2 = iccInformation.maskedTrack2;
        }
        if(iccInformation.cardholderName!=null) {
            this.cardholderName = iccInformation.cardholderName;
        }

    }

    public String getMaskedAccountNumber() {
        return maskedAccountNumber;
    }

    public void setMaskedAccountNumber(String maskedAccountNumber) {
        this.maskedAccountNumber = maskedAccountNumber;
    }

    public String getCardSequenceNumber() {
        return cardSequenceNUmber;
    }

    public void setCardSequenceNumber(String cardSequenceNUmber) {
        this.cardSequenceNUmber = cardSequenceNUmber;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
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

    public String getMaskedTrack2() {
        return maskedTrack2;
    }

    public void setMaskedTrack2(String maskedTrack2) {
        this.maskedTrack2 = maskedTrack2;
    }

    /**
     * Returns the stored array itself, so edits by the caller change this object's equality and
     * hash.
     */
    public byte[] getRawMaskedTrack2Equivalent() {
        return rawMaskedTrack2Equivalent;
    }

    public void setRawMaskedTrack2Equivalent(byte[] rawMaskedTrack2Equivalent) {
        this.rawMaskedTrack2Equivalent = rawMaskedTrack2Equivalent;
    }

    public String getCardholderName() {
        return cardholderName;
    }

    public void setCardholderName(String cardholderName) {
        // Trims surrounding whitespace, so "  A B  " is stored as "A B"; mergeWithIccInformation
        // assigns the field directly and does not trim.
        this.cardholderName = cardholderName!=null?cardholderName.trim():null;
    }

    /**
     * Requires the exact same runtime class, so a subclass instance never equals a plain
     * IccInformation. All twelve fields must match, two nulls count as equal, and the byte array
     * is compared by content.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        IccInformation that = (IccInformation) o;

        if (cardSequenceNUmber != null ? !cardSequenceNUmber.equals(that.cardSequenceNUmber) : that.cardSequenceNUmber != null)
            return false;
        if (cardholderName != null ? !cardholderName.equals(that.cardholderName) : that.cardholderName != null)
            return false;
        if (expirationDate != null ? !expirationDate.equals(that.expirationDate) : that.expirationDate != null)
            return false;
        if (maskedAccountNumber != null ? !maskedAccountNumber.equals(that.maskedAccountNumber) : that.maskedAccountNumber != null)
            return false;
        if (maskedTrack2 != null ? !maskedTrack2.equals(that.maskedTrack2) : that.maskedTrack2 != null)
            return false;
        if (rawMaskedTrack2Equivalent != null ? !Arrays.equals(rawMaskedTrack2Equivalent, that.rawMaskedTrack2Equivalent) : that.rawMaskedTrack2Equivalent != null)
            return false;
        if (pinData != null ? !pinData.equals(that.pinData) : that.pinData != null) return false;
        if (pinKSN != null ? !pinKSN.equals(that.pinKSN) : that.pinKSN != null) return false;
        if (macData != null ? !macData.equals(that.macData) : that.macData != null) return false;
        if (macKSN != null ? !macKSN.equals(that.macKSN) : that.macKSN != null) return false;
        if (sredData != null ? !sredData.equals(that.sredData) : that.sredData != null) return false;
        return sredKSN != null ? sredKSN.equals(that.sredKSN) : that.sredKSN == null;

    }

    /**
     * Combines the same twelve fields as equals, so equal objects hash alike: each step multiplies
     * by 31 and adds the next field's hash, and a null field adds 0. With every field null the
     * result is 0. With only maskedAccountNumber set, hashing to h, the eleven later steps give h
     * times 31 to the eleventh power, in int arithmetic that can wrap.
     */
    @Override
    public int hashCode() {
        int result = maskedAccountNumber != null ? maskedAccountNumber.hashCode() : 0;
        result = 31 * result + (cardSequenceNUmber != null ? cardSequenceNUmber.hashCode() : 0);
        result = 31 * result + (expirationDate != null ? expirationDate.hashCode() : 0);
        result = 31 * result + (sredData != null ? sredData.hashCode() : 0);
        result = 31 * result + (sredKSN != null ? sredKSN.hashCode() : 0);
        result = 31 * result + (pinData != null ? pinData.hashCode() : 0);
        result = 31 * result + (pinKSN != null ? pinKSN.hashCode() : 0);
        result = 31 * result + (macData != null ? macData.hashCode() : 0);
        result = 31 * result + (macKSN != null ? macKSN.hashCode() : 0);
        result = 31 * result + (maskedTrack2 != null ? maskedTrack2.hashCode() : 0);
        result = 31 * result + (rawMaskedTrack2Equivalent != null ? Arrays.hashCode(rawMaskedTrack2Equivalent) : 0);
        result = 31 * result + (cardholderName != null ? cardholderName.hashCode() : 0);
        return result;
    }

    /**
     * Writes every field, the PIN and MAC values included, and renders the byte array with
     * Arrays.toString, for example [1, 2].
     */
    @Override
    public String toString() {
        return "IccInformation{" +
                "mMaskedAccountNumber='" + maskedAccountNumber + '\'' +
                ", mCardSequenceNUmber='" + cardSequenceNUmber + '\'' +
                ", mExpirationDate='" + expirationDate + '\'' +
                ", mSredData='" + sredData + '\'' +
                ", mSredKSN='" + sredKSN + '\'' +
                ", mPinData='" + pinData + '\'' +
                ", mPinKSN='" + pinKSN + '\'' +
                ", mMacData='" + macData + '\'' +
                ", mMacKSN='" + macKSN + '\'' +
                ", mMaskedTrack2='" + maskedTrack2 + '\'' +
                ", mMaskedTrack2='" + Arrays.toString(rawMaskedTrack2Equivalent) + '\'' +
                ", mCardholderName='" + cardholderName + '\'' +
                '}';
    }
}
