/*
 * Gives typed access to magnetic-stripe data (the scheme name, a MagstripeInformation object and
 * the card security code) stored in a wrapped DefaultPaymentDetails' data store. The security code
 * key is public and also used by PaymentDetailsManualInputWrapper, so both wrappers read and write
 * the same entry. Merging copies non-null values and merges MagstripeInformation into the existing
 * object when one is already stored.
 */
package io.mpos.shared.paymentdetails;

import io.mpos.paymentdetails.PaymentDetails;

public class PaymentDetailsMagstripeWrapper {
    private static final String KEY_MAGSTRIPE_SCHEME = "magstripe_payment_details_wrapper_scheme";
    private static final String KEY_MAGSTRIPE_MAGSTRIPE = "magstripe_payment_details_wrapper_magstripe";
    /**
     * Public because the manual input wrapper reads and writes the security code under this same
     * key.
     */
    public static final String KEY_SECURITY_CODE_CARD_DATA = "security_code_card_data_payment_details_wrapper";
    DefaultPaymentDetails wrappedDetails;

    /**
     * Accepts the public PaymentDetails type but casts it, so only DefaultPaymentDetails instances
     * work. Others throw ClassCastException, and null is rejected by the next constructor.
     */
    public PaymentDetailsMagstripeWrapper(PaymentDetails wrappedDetails) {
        this((DefaultPaymentDetails) wrappedDetails);
    }

    public PaymentDetailsMagstripeWrapper(DefaultPaymentDetails wrappedDetails) {
        if (wrappedDetails == null)
            throw new IllegalArgumentException("wrappedDetails must not be null");

        this.wrappedDetails = wrappedDetails;
    }

    /**
     * Values from original win wherever they are non-null; null ones leave this wrapper's entries
     * unchanged.
     */
    public void mergeWithPaymentDetailsMagstripeWrapper(PaymentDetailsMagstripeWrapper original){
        if (original == null)
            return;

        if(original.getSchemeName() != null){
            setSchemeName(original.getSchemeName());
        }

        // Adopts original's MagstripeInformation when none is stored yet; otherwise it is merged
        // into the existing object through mergeWithMagstripeInformation.
        if(original.getMagstripeInformation() != null){
            if(getMagstripeInformation() == null){
                setMagstripeInformation(original.getMagstripeInformation());
            } else {
                getMagstripeInformation().mergeWithMagstripeInformation(original.getMagstripeInformation());
            }
        }

        // Writes under the shared key, so the merged code is also what the manual input wrapper
        // reads for these details.
        if(original.getSecurityCode() != null){
            setSecurityCode(original.getSecurityCode());
        }
    }

    public String getSchemeName() {
        return (String) wrappedDetails.getData().get(KEY_MAGSTRIPE_SCHEME);
    }

    public void setSchemeName(String scheme) {
        wrappedDetails.getData().put(KEY_MAGSTRIPE_SCHEME, scheme);
    }

    public MagstripeInformation getMagstripeInformation() {
        return (MagstripeInformation) wrappedDetails.getData().get(KEY_MAGSTRIPE_MAGSTRIPE);
    }

    public void setMagstripeInformation(MagstripeInformation magstripeInformation) {
        wrappedDetails.getData().put(KEY_MAGSTRIPE_MAGSTRIPE, magstripeInformation);
    }

    public String getSecurityCode() {
        return (String) wrappedDetails.getData().get(KEY_SECURITY_CODE_CARD_DATA);
    }

    public void setSecurityCode(String securityCode) {
        wrappedDetails.getData().put(KEY_SECURITY_CODE_CARD_DATA, securityCode);
    }
}
