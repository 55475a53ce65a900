/*
 * Read-only view of a payment application's name, identifier and scheme.
 */
package io.mpos.paymentdetails;

public interface ApplicationInformation {

    /**
     *
     * @return name of application
     */
    String getApplicationName();

    String getApplicationIdentifier();

    PaymentDetailsScheme getApplicationScheme();
}
