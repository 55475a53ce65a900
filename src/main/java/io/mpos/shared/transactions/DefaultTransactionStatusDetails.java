/*
 * Holds the status code of a transaction and two text descriptions. A new instance defaults to
 * INITIALIZED_LOCALLY with empty descriptions. Later details can be merged in, and null values in
 * the source keep the current ones.
 */
package io.mpos.shared.transactions;

import io.mpos.transactions.TransactionStatusDetails;
import io.mpos.transactions.TransactionStatusDetailsCodes;

public class DefaultTransactionStatusDetails implements TransactionStatusDetails {

    private TransactionStatusDetailsCodes mCode;
    private String mDescription;
    private String mDeveloperDescription;

    public DefaultTransactionStatusDetails() {
        // Uses empty strings rather than null, so both description getters return non-null values
        // until a setter or the full constructor stores null.
        this(TransactionStatusDetailsCodes.INITIALIZED_LOCALLY, "", "");
    }

    public DefaultTransactionStatusDetails(TransactionStatusDetailsCodes code, String description, String developerDescription) {
        this.mCode = code;
        this.mDescription = description;
        this.mDeveloperDescription = developerDescription;
    }

    /**
     * Replaces each field only with a non-null source value, though an empty string from the
     * source does overwrite. Example: a source with code null and description "" keeps the code
     * and clears the description text. A null argument throws NullPointerException.
     */
    public void mergeWithStatusDetails(TransactionStatusDetails statusDetails) {
        if(statusDetails.getCode() != null) {
            this.mCode = statusDetails.getCode();
        }

        if(statusDetails.getDescription() != null) {
            this.mDescription = statusDetails.getDescription();
        }

        if(statusDetails.getDeveloperDescription() != null) {
            this.mDeveloperDescription = statusDetails.getDeveloperDescription();
        }
    }

    @Override
    public TransactionStatusDetailsCodes getCode() {
        return mCode;
    }

    @Override
    public String getDescription() {
        return mDescription;
    }

    @Override
    public String getDeveloperDescription() {
        return mDeveloperDescription;
    }

    public void setCode(TransactionStatusDetailsCodes code) {
        this.mCode = code;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public void setDeveloperDescription(String developerDescription) {
        this.mDeveloperDescription = developerDescription;
    }

    @Override
    public String toString() {
        // The labels mInfo and mDeveloperInfo print the description and developer description
        // fields.
        return "DefaultTransactionStatusDetails{" +
                "mCode=" + mCode +
                ", mInfo='" + mDescription + '\'' +
                ", mDeveloperInfo='" + mDeveloperDescription + '\'' +
                '}';
    }
}
