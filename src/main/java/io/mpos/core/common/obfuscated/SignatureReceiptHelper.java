/*
 * Decides whether a transaction's receipt needs a signature line.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.PaymentDetailsSignatureWrapper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.TransactionStatus;

public class SignatureReceiptHelper {

    public static boolean isSignatureOnReceipt(DefaultTransaction defaultTransaction) {
        // The cast requires the payment details to be DefaultPaymentDetails.
        DefaultPaymentDetails defaultPaymentDetails = (DefaultPaymentDetails) defaultTransaction.getPaymentDetails();

        boolean isApprovedOrAccepted = defaultTransaction.getStatus() == TransactionStatus.APPROVED
                || defaultTransaction.getStatus() == TransactionStatus.ACCEPTED;
        boolean requiresSignature = defaultPaymentDetails.requiresSignature();

        // Three conditions must all hold: status APPROVED or ACCEPTED, payment details that
        // require a signature, and a signature type of ON_RECEIPT. A declined transaction, for
        // example, always gives false.
        if (isApprovedOrAccepted && requiresSignature) {
            PaymentDetailsSignatureWrapper signatureWrapper = new PaymentDetailsSignatureWrapper((DefaultPaymentDetails) defaultTransaction.getPaymentDetails());
            return PaymentDetailsSignatureWrapper.SignatureType.ON_RECEIPT.equals(signatureWrapper.getType());
        }

        return false;
    }
}
