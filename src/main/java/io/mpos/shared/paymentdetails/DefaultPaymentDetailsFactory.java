/*
 * Builds DefaultPaymentDetails behind the PaymentDetailsFactory type in two ways: from a scheme
 * alone, leaving the object's defaults in place, or from scheme, source, detailed customer
 * verification, workflow type and additional customer verification passed to the full constructor.
 */
package io.mpos.shared.paymentdetails;

import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.paymentdetails.PaymentDetailsFactory;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.processors.sydatra.services.response.dto.AdditionalCustomerVerification;
import io.mpos.transactions.TransactionWorkflowType;

/**
 * Creates the SDK's DefaultPaymentDetails.
 */
public class DefaultPaymentDetailsFactory implements PaymentDetailsFactory {

    /**
     * Payment details of the given scheme; every other field starts as UNKNOWN.
     */
    public PaymentDetails createPaymentDetails(PaymentDetailsScheme scheme) {
        DefaultPaymentDetails paymentDetails = new DefaultPaymentDetails();
        // The no-argument constructor takes no scheme, so it is set afterwards, before the object
        // is handed back.
        paymentDetails.setScheme(scheme);
        return paymentDetails;
    }

    public PaymentDetails createPaymentDetails(PaymentDetailsScheme scheme,
                                               PaymentDetailsSource source,
                                               PaymentDetailsCustomerVerificationDetailed customerVerification,
                                               TransactionWorkflowType workflowType,
                                               AdditionalCustomerVerification additionalCustomerVerification) {
        // Every argument reaches the constructor unchanged; this method neither checks nor
        // replaces null values.
        return new DefaultPaymentDetails(scheme, source, customerVerification, workflowType, additionalCustomerVerification);
    }
}
