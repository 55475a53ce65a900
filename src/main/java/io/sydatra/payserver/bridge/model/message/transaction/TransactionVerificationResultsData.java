/*
 * Groups three verification outcomes, the street and ZIP code address checks and the CVV check,
 * each typed as TransactionVerificationResult; TransactionData holds one instance.
 */
package io.sydatra.payserver.bridge.model.message.transaction;

import io.mpos.transactions.TransactionVerificationResult;

public class TransactionVerificationResultsData {

    /**
     * These fields are package-private, not private, so other classes in this package can read and
     * write them without the accessors.
     */
    TransactionVerificationResult avsZipCodeResult;
    TransactionVerificationResult avsStreetResult;
    TransactionVerificationResult cvvResult;

    public TransactionVerificationResult getAvsZipCodeResult() {
        return avsZipCodeResult;
    }

    public void setAvsZipCodeResult(TransactionVerificationResult avsZipCodeResult) {
        this.avsZipCodeResult = avsZipCodeResult;
    }

    public TransactionVerificationResult getAvsStreetResult() {
        return avsStreetResult;
    }

    public void setAvsStreetResult(TransactionVerificationResult avsStreetResult) {
        this.avsStreetResult = avsStreetResult;
    }

    public TransactionVerificationResult getCvvResult() {
        return cvvResult;
    }

    public void setCvvResult(TransactionVerificationResult cvvResult) {
        this.cvvResult = cvvResult;
    }
}
