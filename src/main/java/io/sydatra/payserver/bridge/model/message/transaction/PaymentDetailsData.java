/*
 * Bean holding three SDK payment-detail enums (scheme, source and customer verification) and a
 * masked account number string. Every field is null until set, and nothing is checked or derived.
 */
package io.sydatra.payserver.bridge.model.message.transaction;

import io.mpos.paymentdetails.PaymentDetailsCustomerVerification;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.paymentdetails.PaymentDetailsSource;

public class PaymentDetailsData {

    private PaymentDetailsScheme scheme;
    private PaymentDetailsSource source;
    private PaymentDetailsCustomerVerification customerVerification;
    /**
     * This class applies no masking; it keeps exactly the string passed to the setter.
     */
    private String maskedAccountNumber;

    public PaymentDetailsScheme getScheme() {
        return scheme;
    }

    public void setScheme(PaymentDetailsScheme scheme) {
        this.scheme = scheme;
    }

    public PaymentDetailsSource getSource() {
        return source;
    }

    public void setSource(PaymentDetailsSource source) {
        this.source = source;
    }

    public PaymentDetailsCustomerVerification getCustomerVerification() {
        return customerVerification;
    }

    public void setCustomerVerification(PaymentDetailsCustomerVerification customerVerification) {
        this.customerVerification = customerVerification;
    }

    public String getMaskedAccountNumber() {
        return maskedAccountNumber;
    }

    public void setMaskedAccountNumber(String maskedAccountNumber) {
        this.maskedAccountNumber = maskedAccountNumber;
    }
}
