/*
 * Holds processing settings as mutable fields with public getters and setters, alongside the enums
 * those settings and other code use. A no-argument instance starts permissive: status and fallback
 * status ALLOWED, zero fallback retries, CVM DEFAULT, a zero no-CVM limit and co-branding
 * supported. The full constructor replaces all six values at once.
 */
package io.mpos.shared.provider;

import java.math.BigDecimal;

public final class ProcessingOptions {

    /**
     * Every enum here ends in UNKNOWN, and nothing in this class assigns that value, so any use of
     * it comes from callers.
     */
    public enum Status {
        ALLOWED, BLOCKED, UNKNOWN
    }

    public enum CVM {
        NONE, SIGNATURE, PIN, DEFAULT,
        UNKNOWN
    }

    /**
     * This class has no field of type Behavior or Feature, so an instance carries none of these
     * values itself.
     */
    public enum Behavior {
        NFC_ENABLE_REQUIRES_INTERACTION,
        NFC_DISABLE_USE_OF_INTERFACE_SWITCH_INSTEAD_OF_TRY_OTHER_CARD,
        NFC_DECLINE_TRANSACTION_INSTEAD_OF_TRY_OTHER_CARD,
        QUICK_CHIP,
        US_MAGSTRIPE_REQUIRES_CREDIT_DEBIT_SELECTION_BY_MERCHANT,
        US_MAGSTRIPE_REQUIRES_CREDIT_DEBIT_SELECTION_BY_SHOPPER,
        US_EMV_REFUND_WORKFLOW,
        PREFERRED_AID_SELECTION,
        VOID_ON_MAGSTRIPE_FALLBACK,
        VOID_ON_TRY_ANOTHER_CARD,
        DISPLAY_OFFLINE_PIN_RESULT,
        USE_SHOPPER_LANGUAGE_FOR_ACCESSORY_PROMPTS,
        PREFER_MERCHANT_LANGUAGE_FOR_ACCESSORY_PROMPTS,
        LIMIT_LANGUAGES_LIST_FOR_INTERAC_LANGUAGE_SELECTION,
        EXTENDED_MAGSTRIPE_SERVICE_CODE_BACKEND_CHECKS,
        OVERRIDE_DEFAULT_TERMINAL_PROMPTS,
        FULL_EMV_REFUND_WORKFLOW,
        FALLBACK_CVM_NONE,
        DISPLAY_TEST_CARD,
        UNKNOWN
    }

    public enum Feature {
        TIPPING, READ_LOYALTY_CARD, OFFLINE_TRANSACTION_PROCESSING, PIN_ENTRY_BYPASS, SURCHARGE,
        UNKNOWN
    }

    protected ProcessingOptions.Status mStatus = Status.ALLOWED;
    protected ProcessingOptions.Status mFallbackStatus = Status.ALLOWED;
    /**
     * A plain int with no range check, so the constructor or setter can store a negative count.
     */
    protected int mFallbackRequiredRetries = 0;
    protected ProcessingOptions.CVM mCvm = CVM.DEFAULT;
    /**
     * BigDecimal.ZERO by default; the constructor and setter store any value given, including
     * null, which getNoCvmLimit then returns as is.
     */
    protected BigDecimal mNoCvmLimit = BigDecimal.ZERO;
    protected boolean mCoBrandingSupported = true;

    public ProcessingOptions() {
    }

    /**
     * Takes the values without validation. Passing null for status, fallbackStatus, cvm or
     * noCvmLimit replaces the non-null defaults with null.
     */
    public ProcessingOptions(ProcessingOptions.Status status, ProcessingOptions.Status fallbackStatus, int fallbackRequiredRetries, ProcessingOptions.CVM cvm, BigDecimal noCvmLimit, boolean coBrandingSupported) {
        this.mStatus = status;
        this.mFallbackStatus = fallbackStatus;
        this.mFallbackRequiredRetries = fallbackRequiredRetries;
        this.mCvm = cvm;
        this.mNoCvmLimit = noCvmLimit;
        this.mCoBrandingSupported = coBrandingSupported;
    }

    public Status getStatus() {
        return this.mStatus;
    }

    public void setStatus(Status mStatus) {
        this.mStatus = mStatus;
    }

    public Status getFallbackStatus() {
        return this.mFallbackStatus;
    }

    public void setFallbackStatus(Status mFallbackStatus) {
        this.mFallbackStatus = mFallbackStatus;
    }

    public int getFallbackRequiredRetries() {
        return this.mFallbackRequiredRetries;
    }

    public void setFallbackRequiredRetries(int mFallbackRequiredRetries) {
        this.mFallbackRequiredRetries = mFallbackRequiredRetries;
    }

    public CVM getCvm() {
        return this.mCvm;
    }

    public void setCvm(CVM mCvm) {
        this.mCvm = mCvm;
    }

    public BigDecimal getNoCvmLimit() {
        return this.mNoCvmLimit;
    }

    public void setNoCvmLimit(BigDecimal mNoCvmLimit) {
        this.mNoCvmLimit = mNoCvmLimit;
    }

    public boolean isCoBrandingSupported() {
        return mCoBrandingSupported;
    }

    public void setCoBrandingSupported(boolean coBrandingSupported) {
        mCoBrandingSupported = coBrandingSupported;
    }
}
