/*
 * Gives typed access to chip card transaction data kept under private keys in a wrapped
 * DefaultPaymentDetails' data store. That data is the application identifier and name, an
 * IccInformation object, and the ARQC, ARPC, AAC and TC TLV arrays. Getters return null for absent
 * entries. Several read-only values are derived on demand: the expiry year and month come from
 * IccInformation's expiration date, while the card and transaction sequence numbers and TVR
 * presence come from the ARQC TLV array. Merging copies non-null values from another wrapper and
 * hands IccInformation to that class's own merge instead of replacing it.
 */
package io.mpos.shared.paymentdetails;

import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagApplicationPrimaryAccountNumberSequenceNumber;
import io.mpos.specs.emv.TagTerminalVerificationResults;
import io.mpos.specs.emv.TagTransactionSequenceCounter;

import java.util.Arrays;

import org.jetbrains.annotations.Nullable;

public class PaymentDetailsIccWrapper {

    private static final String KEY_AID = "icc_payment_details_wrapper_aid";
    private static final String KEY_AID_NAME = "icc_payment_details_wrapper_aidname";
    private static final String KEY_ICC_INFORMATION = "icc_payment_details_wrapper_icc_information";
    private static final String KEY_ARQC = "icc_payment_details_wrapper_arqc";
    private static final String KEY_ARPC = "icc_payment_details_wrapper_arpc";
    private static final String KEY_AAC = "icc_payment_details_wrapper_aac";
    private static final String KEY_TC = "icc_payment_details_wrapper_tc";
    DefaultPaymentDetails wrappedDetails;

    public PaymentDetailsIccWrapper(DefaultPaymentDetails wrappedDetails) {
        if (wrappedDetails == null)
            throw new IllegalArgumentException("wrappedDetails must not be null");

        this.wrappedDetails = wrappedDetails;
    }

    /**
     * Casts to DefaultPaymentDetails, so any other PaymentDetails implementation throws
     * ClassCastException. Null passes the cast and is rejected by the other constructor.
     */
    public PaymentDetailsIccWrapper(PaymentDetails paymentDetails) {
        this((DefaultPaymentDetails) paymentDetails);
    }

    /**
     * Overwrites this wrapper's values with each non-null one from original. Values absent from
     * original leave existing ones in place.
     */
    public void mergeWithPaymentDetailsICCWrapper(PaymentDetailsIccWrapper original) {
        if (original == null)
            return;

        if (original.getApplicationIdentifier() != null)
            setApplicationIdentifier(original.getApplicationIdentifier());

        if (original.getApplicationName() != null)
            setApplicationName(original.getApplicationName());

        if (original.getDataAac() != null)
            setDataAac(original.getDataAac());

        if (original.getDataArpc() != null)
            setDataArpc(original.getDataArpc());

        if (original.getDataArqc() != null)
            setDataArqc(original.getDataArqc());

        if (original.getDataTc() != null)
            setDataTc(original.getDataTc());

        // IccInformation is the one value merged rather than overwritten. It is adopted whole when
        // this wrapper has none; otherwise original's is folded into the existing object by
        // mergeWithIccInformation.
        if (original.getIccInformation() != null) {
            if (getIccInformation() == null) {
                setIccInformation(original.getIccInformation());
            } else {
                getIccInformation().mergeWithIccInformation(original.getIccInformation());
            }
        }
    }

    public byte[] getApplicationIdentifier() {
        return (byte[]) wrappedDetails.getData().get(KEY_AID);
    }

    public void setApplicationIdentifier(byte[] applicationIdentifier) {
        wrappedDetails.getData().put(KEY_AID, applicationIdentifier);
    }

    @Nullable
    public String getApplicationName() {
        return (String) wrappedDetails.getData().get(KEY_AID_NAME);
    }

    public void setApplicationName(String applicationName) {
        wrappedDetails.getData().put(KEY_AID_NAME, applicationName);
    }

    @Nullable
    public IccInformation getIccInformation() {
        return (IccInformation) wrappedDetails.getData().get(KEY_ICC_INFORMATION);
    }

    public void setIccInformation(IccInformation iccInformation) {
        wrappedDetails.getData().put(KEY_ICC_INFORMATION, iccInformation);
    }

    @Nullable
    public TlvObject[] getDataArqc() {
        return (TlvObject[]) wrappedDetails.getData().get(KEY_ARQC);
    }

    public void setDataArqc(TlvObject[] arqc) {
        wrappedDetails.getData().put(KEY_ARQC, arqc);
    }

    @Nullable
    public TlvObject[] getDataArpc() {
        return (TlvObject[]) wrappedDetails.getData().get(KEY_ARPC);
    }

    public void setDataArpc(TlvObject[] arpc) {
        wrappedDetails.getData().put(KEY_ARPC, arpc);
    }

    @Nullable
    public TlvObject[] getDataAac() {
        return (TlvObject[]) wrappedDetails.getData().get(KEY_AAC);
    }

    public void setDataAac(TlvObject[] aac) {
        wrappedDetails.getData().put(KEY_AAC, aac);
    }

    @Nullable
    public TlvObject[] getDataTc() {
        return (TlvObject[]) wrappedDetails.getData().get(KEY_TC);
    }

    public void setDataTc(TlvObject[] tc) {
        wrappedDetails.getData().put(KEY_TC, tc);
    }

    /**
     * Treats the first two characters of the expiration date as a two-digit year and prefixes
     * "20". Returns null when there is no IccInformation, no date, or a date shorter than four
     * characters.
     */
    public String getApplicationExpiryDateYear() {
        if(getIccInformation() != null && getIccInformation().getExpirationDate() != null && getIccInformation().getExpirationDate().length() >= 4) {
            return "20" + getIccInformation().getExpirationDate().substring(0, 2);
        }

        return null;
    }

    /**
     * Takes characters 2 and 3 as the month under the same four-character minimum as the year, so
     * both come from one YYMM prefix. For example, a three-character date yields null for both.
     */
    public String getApplicationExpiryDateMonth() {
        if(getIccInformation() != null && getIccInformation().getExpirationDate() != null && getIccInformation().getExpirationDate().length() >= 4) {
            return getIccInformation().getExpirationDate().substring(2, 4);
        }

        return null;
    }

    /**
     * Looks up the PAN sequence number tag in the ARQC data via TLVHelper, returning null if no
     * such primitive item is found.
     */
    public String getCardSequenceNumber(){
        TlvObject[] arqc = getDataArqc();
        PrimitiveTlv tag = TLVHelper.findFirstPrimitiveItemInArray(TagApplicationPrimaryAccountNumberSequenceNumber.TAG_BYTES, arqc);
        if(tag == null){
            return null;
        }
        return "" + TagApplicationPrimaryAccountNumberSequenceNumber.wrap(tag).getValueAsString();
    }

    /**
     * Same lookup as the card sequence number, but for the transaction sequence counter tag.
     */
    public String getTransactionSequenceNumber() {
        TlvObject[] arqc = getDataArqc();
        PrimitiveTlv tag = TLVHelper.findFirstPrimitiveItemInArray(TagTransactionSequenceCounter.TAG_BYTES, arqc);
        if(tag == null){
            return null;
        }
        return TagTransactionSequenceCounter.wrap(tag).getValueAsString();
    }

    /**
     * Scans only the top-level items of the ARQC array, comparing tag bytes by content with
     * Arrays.equals. Returns false when there is no ARQC data or no item carries the TVR tag.
     */
    public boolean isTVRPresentInARQC() {
        TlvObject[] arqc = getDataArqc();
        if(arqc == null){
            return false;
        }
        for(TlvObject tag : arqc){
            if(Arrays.equals(tag.getTagBytes(), TagTerminalVerificationResults.TAG_BYTES)){
                return true;
            }
        }
        return false;
    }
}
