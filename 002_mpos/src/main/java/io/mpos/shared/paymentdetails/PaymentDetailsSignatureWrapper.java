/*
 * Stores a captured signature and how it was obtained in a wrapped DefaultPaymentDetails' data
 * store, as raw bytes and as the enum constant's name. Reads convert back to the enum, and merging
 * copies only meaningful values from another wrapper.
 */
package io.mpos.shared.paymentdetails;

public class PaymentDetailsSignatureWrapper {
    public static final String KEY_SIGNATURE = "signature_payment_details_wrapper_signature";
    public static final String KEY_SIGNATURE_TYPE = "signature_payment_details_wrapper_type";
    DefaultPaymentDetails wrappedDetails;

    public PaymentDetailsSignatureWrapper(DefaultPaymentDetails wrappedDetails) {
        if (wrappedDetails == null)
            throw new IllegalArgumentException("wrappedDetails must not be null");

        this.wrappedDetails = wrappedDetails;
    }

    public byte[] getSignature(){
        return (byte[]) wrappedDetails.getData().get(KEY_SIGNATURE);
    }

    public void setSignature(byte[] signature) {
        wrappedDetails.getData().put(KEY_SIGNATURE, signature);
    }

    /**
     * A missing entry reads as UNKNOWN. A stored string that is not a constant name makes valueOf
     * throw IllegalArgumentException.
     */
    public SignatureType getType() {
        String type = (String) wrappedDetails.getData().get(KEY_SIGNATURE_TYPE);
        if (type != null) {
            return SignatureType.valueOf(type);
        } else {
            return SignatureType.UNKNOWN;
        }
    }

    /**
     * Stores the name rather than the enum, so getType can rebuild it with valueOf. A null
     * argument throws NullPointerException.
     */
    public void setType(SignatureType signatureType) {
        wrappedDetails.getData().put(KEY_SIGNATURE_TYPE, signatureType.toString());
    }

    public void mergeWithPaymentDetailsSignatureWrapper(PaymentDetailsSignatureWrapper original) {
        if (original == null)
            return;

        // A missing type also reads as UNKNOWN, so UNKNOWN is skipped to avoid overwriting a known
        // type with no information.
        if(original.getType() != null && original.getType()!= SignatureType.UNKNOWN) {
            setType(original.getType());
        }

        if (original.getSignature() != null) {
            setSignature(original.getSignature());
        }
    }

    public enum SignatureType {
        UNKNOWN,

        DIGITAL,

        ON_RECEIPT,

        SKIPPED
    }
}
