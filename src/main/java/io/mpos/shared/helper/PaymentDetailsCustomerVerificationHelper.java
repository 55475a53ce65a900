package io.mpos.shared.helper;

import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.transactions.BaseTransaction;

import java.util.Arrays;

/**
 * Resolves the detailed customer verification method of a transaction from its payment details.
 * Simple verification kinds map directly. For PIN and PIN with signature, it first decodes the
 * ARQC TLV data through EmvHelper and otherwise falls back to the detailed value stored on
 * DefaultPaymentDetails.
 */
public class PaymentDetailsCustomerVerificationHelper {
    public static PaymentDetailsCustomerVerificationDetailed getCustomerVerificationDetailed(BaseTransaction transaction) {
        if (transaction == null || transaction.getPaymentDetails() == null) {
            throw new IllegalArgumentException("transaction/paymentDetails cannot be null");
        }

        switch (transaction.getPaymentDetails().getCustomerVerification()) {
            case NONE:
                return PaymentDetailsCustomerVerificationDetailed.NONE;
            case SIGNATURE:
                return PaymentDetailsCustomerVerificationDetailed.SIGNATURE;
            case CUSTOMER_DEVICE:
                return PaymentDetailsCustomerVerificationDetailed.CUSTOMER_DEVICE;
            case PIN:
            case PIN_AND_SIGNATURE:
                PaymentDetailsIccWrapper emvPaymentDetailsWrapper = new PaymentDetailsIccWrapper(transaction.getPaymentDetails());

                // When ARQC data is present, a missing CVM Results tag yields UNKNOWN rather than
                // the stored fallback. The fallback path casts, so it requires the payment details
                // to be DefaultPaymentDetails.
                if (emvPaymentDetailsWrapper.getDataArqc() != null) {
                    return EmvHelper.getCustomerVerificationDetailedFromArqc(Arrays.asList(emvPaymentDetailsWrapper.getDataArqc()));
                } else {
                    return ((DefaultPaymentDetails) transaction.getPaymentDetails()).getCustomerVerificationDetailed();
                }
            // Any verification kind not listed above gives UNKNOWN.
            default:
                return PaymentDetailsCustomerVerificationDetailed.UNKNOWN;

        }
    }

}
