/*
 * Mutable settings for one payment scheme and source pair: status, fallback status and retry
 * count, cardholder verification method, no-CVM limit and co-branding. A no-argument instance
 * starts with the same values that ProcessingOptionsContainer uses for its built-in allowed
 * default. The nested Behavior and Feature enums are flag values that the container collects into
 * sets.
 */
package io.mpos.shared.provider;

import java.math.BigDecimal;

public final class ProcessingOptions {

	/**
	 * These field defaults make a no-argument instance permissive: ALLOWED status and fallback,
	 * zero retries, DEFAULT CVM, a zero no-CVM limit and co-branding on.
	 */
	protected Status mStatus = Status.ALLOWED;
	protected Status mFallbackStatus = Status.ALLOWED;
	protected int mFallbackRequiredRetries = 0;
	protected CVM mCvm = CVM.DEFAULT;
	protected BigDecimal mNoCvmLimit = BigDecimal.ZERO;
	protected boolean mCoBrandingSupported = true;

	public enum Status {
		ALLOWED,
		BLOCKED,
		UNKNOWN
	}

	public ProcessingOptions() {
	}

	/**
	 * Arguments are stored without checks, so a null status or cvm shows up only later; for
	 * example, ProcessingOptionsContainer treats a null status as not allowed, because it compares
	 * with ALLOWED.
	 */
	public ProcessingOptions(Status status, Status fallbackStatus, int fallbackRequiredRetries, CVM cvm, BigDecimal noCvmLimit, boolean coBrandingSupported) {
		mStatus = status;
		mFallbackStatus = fallbackStatus;
		mFallbackRequiredRetries = fallbackRequiredRetries;
		mCvm = cvm;
		mNoCvmLimit = noCvmLimit;
		mCoBrandingSupported = coBrandingSupported;
	}

	public Status getStatus() {
		return mStatus;
	}

	public void setStatus(Status status) {
		mStatus = status;
	}

	public Status getFallbackStatus() {
		return mFallbackStatus;
	}

	public void setFallbackStatus(Status fallbackStatus) {
		mFallbackStatus = fallbackStatus;
	}

	public int getFallbackRequiredRetries() {
		return mFallbackRequiredRetries;
	}

	public void setFallbackRequiredRetries(int fallbackRequiredRetries) {
		mFallbackRequiredRetries = fallbackRequiredRetries;
	}

	public CVM getCvm() {
		return mCvm;
	}

	public void setCvm(CVM cvm) {
		mCvm = cvm;
	}

	public BigDecimal getNoCvmLimit() {
		return mNoCvmLimit;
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

	public enum CVM {
		NONE,
		SIGNATURE,
		PIN,
		DEFAULT,
		UNKNOWN
	}

	/**
	 * Each constant is a flag kept in ProcessingOptionsContainer's accessory behavior set; of
	 * these, the container's helpers read only the two US magstripe entries,
	 * US_EMV_REFUND_WORKFLOW and FULL_EMV_REFUND_WORKFLOW.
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
		TIPPING,
        READ_LOYALTY_CARD,
		OFFLINE_TRANSACTION_PROCESSING,
        PIN_ENTRY_BYPASS,
		UNKNOWN
	}

}
