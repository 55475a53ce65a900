/*
 * Holds a transaction's address-verification outcomes (zip code and street) and its
 * card-security-code outcome, and condenses them into one AskForMotoResultConfirmation value. The
 * three results come from the constructor or the setters and may stay null. getCombinedMotoResult
 * reads them through the private isEvery and isAny scans, which compare by reference. equals and
 * hashCode both cover all three fields, so instances with the same three results behave alike as
 * map keys.
 */
package io.mpos.shared.transactions;

import io.mpos.transactions.TransactionVerificationResult;
import io.mpos.transactions.TransactionVerificationResults;

import java.util.Arrays;
import java.util.List;

public class DefaultTransactionVerificationResults implements TransactionVerificationResults {

    private TransactionVerificationResult avsZipCodeResult;
    private TransactionVerificationResult avsStreetResult;
    private TransactionVerificationResult cvvResult;


    public DefaultTransactionVerificationResults() {
    }

    public DefaultTransactionVerificationResults(TransactionVerificationResult avsZipCodeResult, TransactionVerificationResult avsStreetResult, TransactionVerificationResult cvvResult) {
        this.avsZipCodeResult = avsZipCodeResult;
        this.avsStreetResult = avsStreetResult;
        this.cvvResult = cvvResult;
    }

    @Override
    public String toString() {
        // The printed label is DefaultVerificationResultDetails, not the class name, so log
        // searches must use that text.
        return "DefaultVerificationResultDetails{" +
                "avsZipCodeResult=" + avsZipCodeResult +
                ", avsStreetResult=" + avsStreetResult +
                ", cvvResult=" + cvvResult +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof DefaultTransactionVerificationResults)) {
            return false;
        }

        DefaultTransactionVerificationResults that = (DefaultTransactionVerificationResults) o;

        // Fields are compared with == rather than equals, and a null field matches only another
        // null.
        if (avsZipCodeResult != that.avsZipCodeResult) return false;
        if (avsStreetResult != that.avsStreetResult) return false;
        return cvvResult == that.cvvResult;
    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier scheme, and a null field adds 0, which keeps it consistent
        // with equals.
        int result = avsZipCodeResult != null ? avsZipCodeResult.hashCode() : 0;
        result = 31 * result + (avsStreetResult != null ? avsStreetResult.hashCode() : 0);
        result = 31 * result + (cvvResult != null ? cvvResult.hashCode() : 0);
        return result;
    }

    @Override
    public TransactionVerificationResult getAvsZipCodeResult() {
        return avsZipCodeResult;
    }

    public void setAvsZipCodeResult(TransactionVerificationResult avsZipCodeResult) {
        this.avsZipCodeResult = avsZipCodeResult;
    }

    @Override
    public TransactionVerificationResult getAvsStreetResult() {
        return avsStreetResult;
    }

    public void setAvsStreetResult(TransactionVerificationResult avsStreetResult) {
        this.avsStreetResult = avsStreetResult;
    }

    @Override
    public TransactionVerificationResult getCvvResult() {
        return cvvResult;
    }

    public void setCvvResult(TransactionVerificationResult cvvResult) {
        this.cvvResult = cvvResult;
    }

    /**
     * Checks run in priority order and the first match wins. Zip PASSED, street PASSED and cvv
     * NOT_PASSED gives ADDRESS_MATCH_ONLY. Zip PASSED, street NOT_PASSED and cvv NOT_PASSED falls
     * through to NO_DATA_MATCHES, even though one check passed. Three null results give UNKNOWN.
     */
    public AskForMotoResultConfirmation getCombinedMotoResult() {
        // Arrays.asList accepts null entries, so unset results are scanned as null and never count
        // as PASSED.
        List<TransactionVerificationResult> allResultsList = Arrays.asList(this.avsStreetResult, this.avsZipCodeResult, this.cvvResult);
        if (isEvery(allResultsList, TransactionVerificationResult.PASSED)) {
            return AskForMotoResultConfirmation.ALL_MATCH;
        } else if ((this.avsZipCodeResult == TransactionVerificationResult.PASSED && this.avsStreetResult == TransactionVerificationResult.PASSED)) {
            return AskForMotoResultConfirmation.ADDRESS_MATCH_ONLY;
        } else if (this.cvvResult == TransactionVerificationResult.PASSED) {
            return AskForMotoResultConfirmation.CVV_MATCH_ONLY;
        } else if (isAny(allResultsList, TransactionVerificationResult.NOT_PASSED)) {
            return AskForMotoResultConfirmation.NO_DATA_MATCHES;
        } else if (isAny(allResultsList, TransactionVerificationResult.NOT_CHECKED)) {
            return AskForMotoResultConfirmation.DATA_NOT_CHECKED;
        } else {
            return AskForMotoResultConfirmation.UNKNOWN;
        }
    }

    /**
     * Stops at the first entry that differs from expectedResult; an empty list would give true,
     * but here the list always has three entries.
     */
    private boolean isEvery(List<TransactionVerificationResult> resultList, TransactionVerificationResult expectedResult) {
        for (TransactionVerificationResult result : resultList) {
            if (result != expectedResult) {
                return false;
            }
        }
        return true;
    }

    /**
     * Stops at the first entry equal to expectedResult, compared by reference.
     */
    private boolean isAny(List<TransactionVerificationResult> resultList, TransactionVerificationResult expectedResult) {
        for (TransactionVerificationResult result : resultList) {
            if (result == expectedResult) {
                return true;
            }
        }
        return false;
    }
}
