/*
 * Holds the clearing result of a transaction as a mutable value object: eight fields are filled
 * through setters or copied in bulk from any ClearingDetails by copyFrom, and read back through
 * the interface getters. The fields are package-private, so code in the same package can also
 * assign them directly. equals, hashCode and toString all cover the same eight fields. Two
 * instances with matching field values therefore compare equal and hash alike, and such an
 * instance works as a map key only while it is not modified.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.transactions.receipts.ClearingDetails;

import java.util.Date;

public class DefaultClearingDetails implements ClearingDetails {

    /**
     * Each field may be null: no setter or copyFrom rejects null, and equals and hashCode treat
     * null as a value of its own.
     */
    String mInstitute;
    String mTransactionIdentifier;
    String mOriginalTransactionIdentifier;
    /**
     * Holds the Date reference given to setCompleted or returned by the source in copyFrom, and
     * getCompleted returns that same reference.
     */
    Date mCompleted;
    String mAuthorizationCode;
    String mMerchantId;
    String mTerminalId;
    String mStatusText;


    @Override
    public String getInstitute() {
        return mInstitute;
    }

    @Override
    public String getTransactionIdentifier() {
        return mTransactionIdentifier;
    }

    @Override
    public String getOriginalTransactionIdentifier() {
        return mOriginalTransactionIdentifier;
    }

    @Override
    public Date getCompleted() {
        return mCompleted;
    }

    @Override
    public String getAuthorizationCode() {
        return mAuthorizationCode;
    }

    @Override
    public String getMerchantId() {
        return mMerchantId;
    }

    @Override
    public String getTerminalId() {
        return mTerminalId;
    }

    @Override
    public String getStatusText() {
        return mStatusText;
    }

    public void setInstitute(String InstituteName) {
        this.mInstitute = InstituteName;
    }

    public void setTransactionIdentifier(String transactionIdentifier) {
        this.mTransactionIdentifier = transactionIdentifier;
    }

    public void setOriginalTransactionIdentifier(String originalTransactionIdentifier) {
        this.mOriginalTransactionIdentifier = originalTransactionIdentifier;
    }

    public void setCompleted(Date completed) {
        this.mCompleted = completed;
    }

    public void setAuthorizationCode(String authorizationCode) {
        this.mAuthorizationCode = authorizationCode;
    }

    public void setMerchantId(String merchantId) {
        this.mMerchantId = merchantId;
    }

    public void setTerminalId(String terminalId) {
        this.mTerminalId = terminalId;
    }

    public void setStatusText(String statusText) {
        this.mStatusText = statusText;
    }

    /**
     * Overwrites all eight fields with the source's values, including nulls, so a field set
     * earlier does not survive a null in details. A null details throws NullPointerException on
     * the first getter call, before any field changes.
     */
    public void copyFrom(ClearingDetails details) {
        this.mInstitute = details.getInstitute();
        this.mTransactionIdentifier = details.getTransactionIdentifier();
        this.mOriginalTransactionIdentifier = details.getOriginalTransactionIdentifier();
        this.mCompleted = details.getCompleted();
        this.mAuthorizationCode = details.getAuthorizationCode();
        this.mMerchantId = details.getMerchantId();
        this.mTerminalId = details.getTerminalId();
        this.mStatusText = details.getStatusText();
    }

    @Override
    public String toString() {
        return "DefaultClearingDetails{" +
                "mInstitute='" + mInstitute + '\'' +
                ", mTransactionIdentifier='" + mTransactionIdentifier + '\'' +
                ", mOriginalTransactionIdentifier='" + mOriginalTransactionIdentifier + '\'' +
                ", mCompleted=" + mCompleted +
                ", mAuthorizationCode='" + mAuthorizationCode + '\'' +
                ", mMerchantId='" + mMerchantId + '\'' +
                ", mTerminalId='" + mTerminalId + '\'' +
                ", mStatusText='" + mStatusText + '\'' +
                '}';
    }

    /**
     * Requires the exact same runtime class, so a subclass or another ClearingDetails
     * implementation with identical values is not equal. Each field is compared null-safely: two
     * nulls match, and null against a value does not.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DefaultClearingDetails that = (DefaultClearingDetails) o;

        if (mInstitute != null ? !mInstitute.equals(that.mInstitute) : that.mInstitute != null)
            return false;
        if (mTransactionIdentifier != null ? !mTransactionIdentifier.equals(that.mTransactionIdentifier) : that.mTransactionIdentifier != null)
            return false;
        if (mOriginalTransactionIdentifier != null ? !mOriginalTransactionIdentifier.equals(that.mOriginalTransactionIdentifier) : that.mOriginalTransactionIdentifier != null)
            return false;
        if (mCompleted != null ? !mCompleted.equals(that.mCompleted) : that.mCompleted != null)
            return false;
        if (mAuthorizationCode != null ? !mAuthorizationCode.equals(that.mAuthorizationCode) : that.mAuthorizationCode != null)
            return false;
        if (mMerchantId != null ? !mMerchantId.equals(that.mMerchantId) : that.mMerchantId != null)
            return false;
        if (mTerminalId != null ? !mTerminalId.equals(that.mTerminalId) : that.mTerminalId != null)
            return false;
        // Written as a negated mismatch test so the last field follows the same pattern as the
        // checks above; it is true only when mStatusText matches.
        return !(mStatusText != null ? !mStatusText.equals(that.mStatusText) : that.mStatusText != null);

    }

    /**
     * Folds the fields in the same order as equals, using the 31 multiplier and 0 for null. For
     * example, all fields null give 0, and only mStatusText set to "A" gives 65, since the leading
     * zeros stay zero.
     */
    @Override
    public int hashCode() {
        int result = mInstitute != null ? mInstitute.hashCode() : 0;
        result = 31 * result + (mTransactionIdentifier != null ? mTransactionIdentifier.hashCode() : 0);
        result = 31 * result + (mOriginalTransactionIdentifier != null ? mOriginalTransactionIdentifier.hashCode() : 0);
        result = 31 * result + (mCompleted != null ? mCompleted.hashCode() : 0);
        result = 31 * result + (mAuthorizationCode != null ? mAuthorizationCode.hashCode() : 0);
        result = 31 * result + (mMerchantId != null ? mMerchantId.hashCode() : 0);
        result = 31 * result + (mTerminalId != null ? mTerminalId.hashCode() : 0);
        result = 31 * result + (mStatusText != null ? mStatusText.hashCode() : 0);
        return result;
    }
}
