package io.mpos.core.common.obfuscated;

import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.transactions.Transaction;

/**
 * Address and card code checks (AVS, ZIP, CVV) apply to card data keyed in by hand; a card read
 * by the terminal carries no such results.
 */
class VerificationRequirementChecker {

    static boolean requiresVerification(Transaction transaction) {
        PaymentDetails paymentDetails = transaction.getPaymentDetails();
        return paymentDetails != null && paymentDetails.getSource() == PaymentDetailsSource.MANUAL;
    }
}
