/*
 * Decides whether a merchant receipt needs a signature line. It does only when the transaction is
 * APPROVED or ACCEPTED, its payment details require a signature, and the signature wrapper reports
 * the ON_RECEIPT type; pending or declined transactions never get one.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.PaymentDetailsSignatureWrapper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.TransactionStatus;

public class ReceiptSignatureChecker {

    public static boolean requiresSignatureOnReceipt(DefaultTransaction transaction) {
        DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();
        boolean statusMatches = transaction.getStatus() == TransactionStatus.APPROVED || transaction.getStatus() == TransactionStatus.ACCEPTED;
        boolean requiresSignature = paymentDetails.requiresSignature();

        // The signature wrapper is built only after both cheaper checks pass. Any other
        // combination returns false.
        if (statusMatches && requiresSignature) {
            PaymentDetailsSignatureWrapper signatureWrapper = new PaymentDetailsSignatureWrapper((DefaultPaymentDetails) transaction.getPaymentDetails());
            return PaymentDetailsSignatureWrapper.SignatureType.ON_RECEIPT.equals(signatureWrapper.getType());
        }
        return false;
    }


}
