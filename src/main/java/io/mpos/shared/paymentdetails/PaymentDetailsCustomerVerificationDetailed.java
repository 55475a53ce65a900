/*
 * Refines the public PaymentDetailsCustomerVerification into finer cases that tell offline PIN
 * (plaintext or enciphered) from online PIN and record whether a signature is also needed. Each
 * constant carries the coarse value it collapses to, and three switch-based predicates classify
 * the constants.
 */
package io.mpos.shared.paymentdetails;

import io.mpos.paymentdetails.PaymentDetailsCustomerVerification;

public enum PaymentDetailsCustomerVerificationDetailed {
    UNKNOWN(PaymentDetailsCustomerVerification.UNKNOWN),
    NONE(PaymentDetailsCustomerVerification.NONE),
    SIGNATURE(PaymentDetailsCustomerVerification.SIGNATURE),
    PIN_OFFLINE_PLAINTEXT(PaymentDetailsCustomerVerification.PIN),
    PIN_OFFLINE_PLAINTEXT_AND_SIGNATURE(PaymentDetailsCustomerVerification.PIN_AND_SIGNATURE),
    PIN_OFFLINE_ENCIPHERED(PaymentDetailsCustomerVerification.PIN),
    PIN_OFFLINE_ENCIPHERED_AND_SIGNATURE(PaymentDetailsCustomerVerification.PIN_AND_SIGNATURE),
    PIN_ONLINE(PaymentDetailsCustomerVerification.PIN),
    CUSTOMER_DEVICE(PaymentDetailsCustomerVerification.CUSTOMER_DEVICE);

    /**
     * Several constants share one coarse value. The two offline PIN kinds and PIN_ONLINE all map
     * to PIN, and both offline-and-signature kinds map to PIN_AND_SIGNATURE, so the mapping can't
     * be reversed.
     */
    private PaymentDetailsCustomerVerification customerVerification;

    private PaymentDetailsCustomerVerificationDetailed(PaymentDetailsCustomerVerification customerVerification) {
        this.customerVerification = customerVerification;
    }

    public PaymentDetailsCustomerVerification getCustomerVerification() {
        return customerVerification;
    }


    /**
     * True for the four offline PIN constants. PIN_ONLINE counts as a PIN but not as offline.
     */
    public boolean isOfflinePin(){
        switch (this) {
            case UNKNOWN:
            case NONE:
            case SIGNATURE:
            case PIN_ONLINE:
            case CUSTOMER_DEVICE:
                return false;
            case PIN_OFFLINE_PLAINTEXT:
            case PIN_OFFLINE_PLAINTEXT_AND_SIGNATURE:
            case PIN_OFFLINE_ENCIPHERED:
            case PIN_OFFLINE_ENCIPHERED_AND_SIGNATURE:
                return true;
            // Not reached by the current constants; a constant added without a case here falls to
            // false.
            default:
                return false;
        }
    }

    /**
     * True for all five PIN constants, including the ones that also need a signature.
     * CUSTOMER_DEVICE is false.
     */
    public boolean isPin(){
        switch (this) {
            case UNKNOWN:
            case NONE:
            case SIGNATURE:
            case CUSTOMER_DEVICE:
                return false;
            case PIN_ONLINE:
            case PIN_OFFLINE_PLAINTEXT:
            case PIN_OFFLINE_PLAINTEXT_AND_SIGNATURE:
            case PIN_OFFLINE_ENCIPHERED:
            case PIN_OFFLINE_ENCIPHERED_AND_SIGNATURE:

                return true;
            default:
                return false;
        }
    }

    /**
     * True for SIGNATURE and the two offline-PIN-and-signature constants, the ones whose coarse
     * value is SIGNATURE or PIN_AND_SIGNATURE.
     */
    public boolean requiresSignature(){
        switch (this) {
            case UNKNOWN:
            case NONE:
            case PIN_ONLINE:
            case CUSTOMER_DEVICE:
            case PIN_OFFLINE_PLAINTEXT:
            case PIN_OFFLINE_ENCIPHERED:
                return false;
            case SIGNATURE:
            case PIN_OFFLINE_PLAINTEXT_AND_SIGNATURE:
            case PIN_OFFLINE_ENCIPHERED_AND_SIGNATURE:
                return true;
            default:
                return false;
        }
    }

}
