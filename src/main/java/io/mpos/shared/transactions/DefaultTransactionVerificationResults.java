/*
 * Holds the address-verification results for zip code and street, plus the CVV result, and reduces
 * them to one AskForMotoResultConfirmation. getCombinedMotoResult applies a fixed order of rules
 * to the three results, using isEvery and isAny over a list of all three, and returns the first
 * rule that applies. Fields may be null. A null result matches none of PASSED, NOT_PASSED or
 * NOT_CHECKED.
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
        return "DefaultVerificationResultDetails{" +
                "avsZipCodeResult=" + avsZipCodeResult +
                ", avsStreetResult=" + avsStreetResult +
                ", cvvResult=" + cvvResult +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof lets an instance of a subclass equal this one when the three results match.
        // The results are compared by identity.
        if (!(o instanceof DefaultTransactionVerificationResults)) return false;

        DefaultTransactionVerificationResults that = (DefaultTransactionVerificationResults) o;

        if (avsZipCodeResult != that.avsZipCodeResult) return false;
        if (avsStreetResult != that.avsStreetResult) return false;
        return cvvResult == that.cvvResult;
    }

    @Override
    public int hashCode() {
        // Null results hash as 0. Each step multiplies by 31 and adds the next result's hash,
        // which keeps the hash consistent with equals.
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

    public AskForMotoResultConfirmation getCombinedMotoResult() {
        // Arrays.asList accepts null entries, so an unset result simply fails every comparison
        // below.
        List<TransactionVerificationResult> results = Arrays.asList(avsStreetResult, avsZipCodeResult, cvvResult);

        // The order sets precedence. All three passed gives ALL_MATCH. Otherwise, both address
        // checks passed gives ADDRESS_MATCH_ONLY. Otherwise, a passed CVV gives CVV_MATCH_ONLY
        // even when an address check failed, so zip PASSED, street NOT_PASSED and cvv PASSED
        // yields CVV_MATCH_ONLY.
        if (isEvery(results, TransactionVerificationResult.PASSED)) {
            return AskForMotoResultConfirmation.ALL_MATCH;
        } else if (avsZipCodeResult == TransactionVerificationResult.PASSED && avsStreetResult == TransactionVerificationResult.PASSED) {
            return AskForMotoResultConfirmation.ADDRESS_MATCH_ONLY;
        } else if (cvvResult == TransactionVerificationResult.PASSED) {
            return AskForMotoResultConfirmation.CVV_MATCH_ONLY;
        } else if (isAny(results, TransactionVerificationResult.NOT_PASSED)) {
            // NOT_PASSED is checked before NOT_CHECKED, so zip NOT_CHECKED, street NOT_PASSED and
            // cvv NOT_CHECKED yields NO_DATA_MATCHES.
            return AskForMotoResultConfirmation.NO_DATA_MATCHES;
        } else if (isAny(results, TransactionVerificationResult.NOT_CHECKED)) {
            return AskForMotoResultConfirmation.DATA_NOT_CHECKED;
        } else {
            // Reached when no rule above applies, for example when all three results are null.
            return AskForMotoResultConfirmation.UNKNOWN;
        }
    }

    /**
     * Returns true for an empty list. Here it always receives the three results.
     */
    private boolean isEvery(List<TransactionVerificationResult> values, TransactionVerificationResult expectedValue) {
        for (TransactionVerificationResult t : values) {
            if (t != expectedValue) {
                return false;
            }
        }
        return true;
    }

    /**
     * Stops at the first match, and returns false for an empty list.
     */
    private boolean isAny(List<TransactionVerificationResult> values, TransactionVerificationResult expectedValue) {
        for (TransactionVerificationResult t : values) {
            if (t == expectedValue) {
                return true;
            }
        }
        return false;
    }
}
