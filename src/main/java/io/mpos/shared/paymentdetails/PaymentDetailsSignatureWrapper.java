/*
 * Stores a captured signature and its type in a DefaultPaymentDetails data map, so the values
 * travel with the payment details rather than with the wrapper.
 */
package io.mpos.shared.paymentdetails;

public class PaymentDetailsSignatureWrapper {
    public static final String KEY_SIGNATURE = "signature_payment_details_wrapper_signature";
    public static final String KEY_SIGNATURE_TYPE = "signature_payment_details_wrapper_type";

    public enum SignatureType {
        UNKNOWN, DIGITAL, ON_RECEIPT
    }

    DefaultPaymentDetails wrappedDetails;

    /**
     * Fails at once on null, since every accessor dereferences wrappedDetails.
     */
    public PaymentDetailsSignatureWrapper(DefaultPaymentDetails wrappedDetails) {
        if (wrappedDetails == null) {
            throw new IllegalArgumentException("wrappedDetails must not be null");
        }

        this.wrappedDetails = wrappedDetails;
    }

    public byte[] getSignature() {
        return (byte[]) wrappedDetails.getData().get(KEY_SIGNATURE);
    }

    public void setSignature(byte[] signature) {
        wrappedDetails.getData().put(KEY_SIGNATURE, signature);
    }

    /**
     * The type is stored as the enum constant's name. A missing entry reads as UNKNOWN, and a
     * stored string matching no constant makes valueOf throw IllegalArgumentException.
     */
    public SignatureType getType() {
        String type = (String) wrappedDetails.getData().get(KEY_SIGNATURE_TYPE);

        if (type != null) {
            return SignatureType.valueOf(type);
        } else {
            return SignatureType.UNKNOWN;
        }
    }

    public void setType(SignatureType type) {
        wrappedDetails.getData().put(KEY_SIGNATURE_TYPE, type.toString());
    }

    /**
     * An UNKNOWN type in the other wrapper never overwrites a type here, and a null signature
     * keeps the current one.
     */
    public void mergeWithPaymentDetailsSignatureWrapper(final PaymentDetailsSignatureWrapper newSignatureWrapper) {
        if(newSignatureWrapper == null){
            return;
        }

        if(newSignatureWrapper.getType() != null && newSignatureWrapper.getType() != PaymentDetailsSignatureWrapper.SignatureType.UNKNOWN){
            setType(newSignatureWrapper.getType());
        }

        if(newSignatureWrapper.getSignature() != null){
            setSignature(newSignatureWrapper.getSignature());
        }
    }
}
