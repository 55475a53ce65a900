/*
 * Two factory methods for the PaymentDetails of a new transaction: one takes only the scheme, the
 * other also sets the source, detailed customer verification, workflow type and additional
 * customer verification.
 */
package io.mpos.paymentdetails;

import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.shared.processors.sydatra.services.response.dto.AdditionalCustomerVerification;
import io.mpos.transactions.TransactionWorkflowType;

/**
 * Creates the payment details of new transactions.
 */
public interface PaymentDetailsFactory {

    PaymentDetails createPaymentDetails(PaymentDetailsScheme scheme);

    /**
     * Takes the detailed verification type rather than the PaymentDetailsCustomerVerification
     * enum.
     */
    PaymentDetails createPaymentDetails(PaymentDetailsScheme scheme, PaymentDetailsSource source,
                                        PaymentDetailsCustomerVerificationDetailed customerVerification,
                                        TransactionWorkflowType workflowType,
                                        AdditionalCustomerVerification additionalCustomerVerification);
}
