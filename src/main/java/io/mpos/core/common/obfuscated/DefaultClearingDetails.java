/*
 * Holds the eight clearing values of a transaction in mutable fields and serves them through the
 * ClearingDetails getters. The fields are filled either one at a time through the setters or all
 * together by copy from another ClearingDetails. equals and hashCode both cover the same eight
 * fields with null-aware checks, so two instances holding equal values, with nulls in the same
 * places, compare equal and hash alike.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.transactions.receipts.ClearingDetails;

import java.util.Date;

public class DefaultClearingDetails implements ClearingDetails {

    /**
     * The fields have no access modifier, so code in the same package can read and write them
     * directly, bypassing the setters.
     */
    String institute;
    String transactionIdentifier;
    String originalTransactionIdentifier;
    Date completed;
    String authorizationCode;
    String merchantId;
    String terminalId;
    String statusText;

    @Override
    public String getInstitute() {
        return institute;
    }

    @Override
    public String getTransactionIdentifier() {
        return transactionIdentifier;
    }

    @Override
    public String getOriginalTransactionIdentifier() {
        return originalTransactionIdentifier;
    }

    @Override
    public Date getCompleted() {
        return completed;
    }

    @Override
    public String getAuthorizationCode() {
        return authorizationCode;
    }

    @Override
    public String getMerchantId() {
        return merchantId;
    }

    @Override
    public String getTerminalId() {
        return terminalId;
    }

    @Override
    public String getStatusText() {
        return statusText;
    }

    public void setInstitute(String institute) {
        this.institute = institute;
    }

    public void setTransactionIdentifier(String transactionIdentifier) {
        this.transactionIdentifier = transactionIdentifier;
    }

    public void setOriginalTransactionIdentifier(String originalTransactionIdentifier) {
        this.originalTransactionIdentifier = originalTransactionIdentifier;
    }

    public void setCompleted(Date completed) {
        this.completed = completed;
    }

    public void setAuthorizationCode(String authorizationCode) {
        this.authorizationCode = authorizationCode;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    /**
     * Overwrites every field with the source's getter result, nulls included, so nothing from the
     * previous state survives. A null argument throws NullPointerException at the first getter,
     * before any field has changed.
     */
    public void copy(final ClearingDetails clearingDetails) {
        this.institute = clearingDetails.getInstitute();
        this.transactionIdentifier = clearingDetails.getTransactionIdentifier();
        this.originalTransactionIdentifier = clearingDetails.getOriginalTransactionIdentifier();
        this.completed = clearingDetails.getCompleted();
        this.authorizationCode = clearingDetails.getAuthorizationCode();
        this.merchantId = clearingDetails.getMerchantId();
        this.terminalId = clearingDetails.getTerminalId();
        this.statusText = clearingDetails.getStatusText();
    }

    @Override
    public String toString() {
        // The labels carry an m prefix, so the output reads mInstitute='...' rather than the plain
        // field names; unset fields print as null.
        return "DefaultClearingDetails{" +
                "mInstitute='" + institute + '\'' +
                ", mTransactionIdentifier='" + transactionIdentifier + '\'' +
                ", mOriginalTransactionIdentifier='" + originalTransactionIdentifier + '\'' +
                ", mCompleted=" + completed +
                ", mAuthorizationCode='" + authorizationCode + '\'' +
                ", mMerchantId='" + merchantId + '\'' +
                ", mTerminalId='" + terminalId + '\'' +
                ", mStatusText='" + statusText + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Comparing getClass rather than using instanceof means a subclass instance is never equal
        // to a DefaultClearingDetails, even with identical values, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass())
            return false;

        DefaultClearingDetails that = (DefaultClearingDetails) o;

        // Each check treats two nulls as equal and one null against a value as unequal; the first
        // mismatch returns false at once.
        if (institute != null ? !institute.equals(that.institute) : that.institute != null)
            return false;
        if (transactionIdentifier != null ? !transactionIdentifier.equals(that.transactionIdentifier) : that.transactionIdentifier != null)
            return false;
        if (originalTransactionIdentifier != null ? !originalTransactionIdentifier.equals(that.originalTransactionIdentifier) : that.originalTransactionIdentifier != null)
            return false;
        // Date.equals compares the millisecond instants, so two distinct Date objects for the same
        // moment match.
        if (completed != null ? !completed.equals(that.completed) : that.completed != null)
            return false;
        if (authorizationCode != null ? !authorizationCode.equals(that.authorizationCode) : that.authorizationCode != null)
            return false;
        if (merchantId != null ? !merchantId.equals(that.merchantId) : that.merchantId != null)
            return false;
        if (terminalId != null ? !terminalId.equals(that.terminalId) : that.terminalId != null)
            return false;
        return statusText != null ? statusText.equals(that.statusText) : that.statusText == null;

    }

    @Override
    public int hashCode() {
        // Folds the fields in the same order equals checks them, multiplying by 31 at each step,
        // and a null field adds 0. For example, with only institute set to a string whose hash is
        // h, the result is h * 31^7, wrapping on int overflow.
        int result = institute != null ? institute.hashCode() : 0;
        result = 31 * result + (transactionIdentifier != null ? transactionIdentifier.hashCode() : 0);
        result = 31 * result + (originalTransactionIdentifier != null ? originalTransactionIdentifier.hashCode() : 0);
        result = 31 * result + (completed != null ? completed.hashCode() : 0);
        result = 31 * result + (authorizationCode != null ? authorizationCode.hashCode() : 0);
        result = 31 * result + (merchantId != null ? merchantId.hashCode() : 0);
        result = 31 * result + (terminalId != null ? terminalId.hashCode() : 0);
        result = 31 * result + (statusText != null ? statusText.hashCode() : 0);
        return result;
    }
}
