/*
 * Stores five string values for a receipt: application id and label, authorization code, terminal
 * verification result and transaction status information. Values come in through the full
 * constructor or the setters. A later ReceiptDetails can be merged in field by field, and null
 * values in the source leave the current ones alone.
 */
package io.mpos.shared.transactions;

import io.mpos.shared.transactions.receipts.ReceiptDetails;

public class DefaultReceiptDetails implements ReceiptDetails {

    private String mApplicationId;
    private String mApplicationLabel;
    private String mAuthorizationCode;
    private String mTerminalVerificationResult;
    private String mTransactionStatusInformation;

    /**
     * Leaves every field null, so mergeWithReceiptDetails or the setters must fill them.
     */
    public DefaultReceiptDetails() {
    }

    public DefaultReceiptDetails(String applicationId, String applicationLabel, String authorizationCode, String terminalVerificationResult, String transactionStatusInformation) {
        this.mApplicationId = applicationId;
        this.mApplicationLabel = applicationLabel;
        this.mAuthorizationCode = authorizationCode;
        this.mTerminalVerificationResult = terminalVerificationResult;
        this.mTransactionStatusInformation = transactionStatusInformation;
    }

    @Override
    public String getApplicationId() {
        return mApplicationId;
    }

    @Override
    public void setApplicationId(String applicationId) {
        mApplicationId = applicationId;
    }

    @Override
    public String getApplicationLabel() {
        return mApplicationLabel;
    }

    @Override
    public void setApplicationLabel(String applicationLabel) {
        mApplicationLabel = applicationLabel;
    }

    @Override
    public String getAuthorizationCode() {
        return mAuthorizationCode;
    }

    @Override
    public void setAuthorizationCode(String authorizationCode) {
        mAuthorizationCode = authorizationCode;
    }

    @Override
    public String getTerminalVerificationResult() {
        return mTerminalVerificationResult;
    }

    @Override
    public void setTerminalVerificationResult(String terminalVerificationResult) {
        this.mTerminalVerificationResult = terminalVerificationResult;
    }

    @Override
    public String getTransactionStatusInformation() {
        return mTransactionStatusInformation;
    }

    @Override
    public void setTransactionStatusInformation(String transactionStatusInformation) {
        this.mTransactionStatusInformation = transactionStatusInformation;
    }

    /**
     * Copies each of the five fields only when the source value is non-null, so a partial update
     * keeps earlier values. Example: if this object holds authorization code "A1" and the source
     * has code null but label "L", the result keeps "A1" and takes "L". Each check touches a
     * different field, so their order does not matter. A null source throws NullPointerException.
     */
    public void mergeWithReceiptDetails(ReceiptDetails receiptDetails) {
        if (receiptDetails.getApplicationId() != null) {
            this.mApplicationId = receiptDetails.getApplicationId();
        }

        if (receiptDetails.getApplicationLabel() != null) {
            this.mApplicationLabel = receiptDetails.getApplicationLabel();
        }

        if (receiptDetails.getTerminalVerificationResult() != null) {
            this.mTerminalVerificationResult = receiptDetails.getTerminalVerificationResult();
        }

        if (receiptDetails.getTransactionStatusInformation() != null) {
            this.mTransactionStatusInformation = receiptDetails.getTransactionStatusInformation();
        }

        if (receiptDetails.getAuthorizationCode() != null) {
            this.mAuthorizationCode = receiptDetails.getAuthorizationCode();
        }
    }

    @Override
    public String toString() {
        // Each value is wrapped in quotes, so an unset field prints as 'null' inside quotes.
        return "DefaultReceiptDetails{" +
                "mApplicationId='" + mApplicationId + '\'' +
                ", mApplicationLabel='" + mApplicationLabel + '\'' +
                ", mAuthorizationCode='" + mAuthorizationCode + '\'' +
                ", mTerminalVerificationResult='" + mTerminalVerificationResult + '\'' +
                ", mTransactionStatusInformation='" + mTransactionStatusInformation + '\'' +
                '}';
    }
}
