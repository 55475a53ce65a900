package io.mpos.paymentdetails;

/**
 * The payment details of a transaction: the card scheme, where the details were read from and how
 * the customer was verified.
 */
public interface PaymentDetails {

    PaymentDetailsScheme getScheme();

    PaymentDetailsSource getSource();

    PaymentDetailsCustomerVerification getCustomerVerification();

    String getMaskedAccountNumber();
}
