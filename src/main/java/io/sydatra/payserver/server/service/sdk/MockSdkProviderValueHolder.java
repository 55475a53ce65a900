/*
 * Holds one mutable value per field, each read and written only through a matching getter and
 * setter with no logic between them. Fields fall into groups by prefix (login, get, query,
 * execute, amend, submit, scanner, plus the unprefixed transactionMode). No group depends on
 * another, so they can be set in any order. Every field is null until its setter runs, and nothing
 * resets it, so a value stays until it is overwritten.
 */
package io.sydatra.payserver.server.service.sdk;

import io.mpos.accessories.components.barcode.StartScanParameters;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.provider.ProviderMode;
import io.mpos.transactionprovider.FilterParameters;
import io.mpos.transactionprovider.processparameters.TransactionProcessParameters;
import io.mpos.transactions.TransactionMode;
import io.mpos.transactions.account.AccountParameters;
import io.mpos.transactions.parameters.TransactionParameters;
import io.sydatra.payserver.bridge.model.message.request.submitsignature.SignatureType;

/**
 * No reset method exists, so a caller that needs a fresh set of values must create a new instance
 * rather than clear this one.
 */
public class MockSdkProviderValueHolder {

	/**
	 * These three login values are stored independently; the setters do not check that they are
	 * set together or that they are non-empty.
	 */
	private ProviderMode loginProviderMode;
	private String loginMerchantIdentifier;
	private String loginMerchantSecret;

	/**
	 * The field name begins with get, so its accessors are named getGetTransactionIdentifier and
	 * setGetTransactionIdentifier.
	 */
	private String getTransactionIdentifier;

	/**
	 * Boolean and Integer in this group are boxed, so an unset value reads as null rather than
	 * false or 0; unboxing a getter result before its setter has run throws NullPointerException.
	 */
	private FilterParameters queryFilterParameters;
	private Boolean queryIncludeReceipts;
	/**
	 * No range check is made, so negative offset or limit values are stored as given.
	 */
	private Integer queryOffset;
	private Integer queryLimit;

	private AccessoryParameters executeAccessoryParameters;

	/**
	 * Nothing ties this session identifier to the execute parameter objects below; each is set on
	 * its own.
	 */
	private String executeSessionIdentifier;

	private TransactionParameters executeTransactionParameters;
	private AccountParameters executeAccountParameters;
	private TransactionProcessParameters executeTransactionProcessParameters;

	/**
	 * Unlike the other fields, this one has no operation prefix, so it belongs to no single group.
	 */
	private TransactionMode transactionMode;

	/**
	 * Same type as executeTransactionParameters but a distinct field, so setting one leaves the
	 * other unchanged.
	 */
	private TransactionParameters amendTransactionParameters;

	private SignatureType submitSignatureType;
	/**
	 * The setter keeps the caller's array reference and the getter returns that same reference, so
	 * later writes to the array through either side change the held value.
	 */
	private byte[] submitSignatureData;

	/**
	 * Same type as executeAccessoryParameters but held separately; writing one does not affect the
	 * other.
	 */
	private AccessoryParameters scannerAccessoryParameters;
	private StartScanParameters startScanParameters;

	// Getter/Setter

	public ProviderMode getLoginProviderMode() {
		return loginProviderMode;
	}

	public void setLoginProviderMode(final ProviderMode loginProviderMode) {
		this.loginProviderMode = loginProviderMode;
	}

	public String getLoginMerchantIdentifier() {
		return loginMerchantIdentifier;
	}

	public void setLoginMerchantIdentifier(final String loginMerchantIdentifier) {
		this.loginMerchantIdentifier = loginMerchantIdentifier;
	}

	public String getLoginMerchantSecret() {
		return loginMerchantSecret;
	}

	public void setLoginMerchantSecret(final String loginMerchantSecret) {
		this.loginMerchantSecret = loginMerchantSecret;
	}

	public String getGetTransactionIdentifier() {
		return getTransactionIdentifier;
	}

	public void setGetTransactionIdentifier(final String getTransactionIdentifier) {
		this.getTransactionIdentifier = getTransactionIdentifier;
	}

	public FilterParameters getQueryFilterParameters() {
		return queryFilterParameters;
	}

	public void setQueryFilterParameters(final FilterParameters queryFilterParameters) {
		this.queryFilterParameters = queryFilterParameters;
	}

	public Boolean getQueryIncludeReceipts() {
		return queryIncludeReceipts;
	}

	public void setQueryIncludeReceipts(final Boolean queryIncludeReceipts) {
		this.queryIncludeReceipts = queryIncludeReceipts;
	}

	public Integer getQueryOffset() {
		return queryOffset;
	}

	public void setQueryOffset(final Integer queryOffset) {
		this.queryOffset = queryOffset;
	}

	public Integer getQueryLimit() {
		return queryLimit;
	}

	public void setQueryLimit(final Integer queryLimit) {
		this.queryLimit = queryLimit;
	}

	public AccessoryParameters getExecuteAccessoryParameters() {
		return executeAccessoryParameters;
	}

	public void setExecuteAccessoryParameters(final AccessoryParameters executeAccessoryParameters) {
		this.executeAccessoryParameters = executeAccessoryParameters;
	}

	public String getExecuteSessionIdentifier() {
		return executeSessionIdentifier;
	}

	public void setExecuteSessionIdentifier(final String executeSessionIdentifier) {
		this.executeSessionIdentifier =  executeSessionIdentifier;
	}

	public TransactionParameters getExecuteTransactionParameters() {
		return executeTransactionParameters;
	}

	public void setExecuteTransactionParameters(final TransactionParameters executeTransactionParameters) {
		this.executeTransactionParameters = executeTransactionParameters;
	}

	public AccountParameters getExecuteAccountParameters() {
		return executeAccountParameters;
	}

	public void setExecuteAccountParameters(final AccountParameters executeAccountParameters) {
		this.executeAccountParameters = executeAccountParameters;
	}

	public TransactionProcessParameters getExecuteTransactionProcessParameters() {
		return executeTransactionProcessParameters;
	}

	public void setExecuteTransactionProcessParameters(final TransactionProcessParameters executeTransactionProcessParameters) {
		this.executeTransactionProcessParameters = executeTransactionProcessParameters;
	}

	public TransactionMode getTransactionMode() {
		return transactionMode;
	}

	public void setTransactionMode(final TransactionMode transactionMode) {
		this.transactionMode = transactionMode;
	}

	public TransactionParameters getAmendTransactionParameters() {
		return amendTransactionParameters;
	}

	public void setAmendTransactionParameters(final TransactionParameters amendTransactionParameters) {
		this.amendTransactionParameters = amendTransactionParameters;
	}

	public SignatureType getSubmitSignatureType() {
		return submitSignatureType;
	}

	public void setSubmitSignatureType(final SignatureType submitSignatureType) {
		this.submitSignatureType = submitSignatureType;
	}

	public byte[] getSubmitSignatureData() {
		return submitSignatureData;
	}

	public void setSubmitSignatureData(final byte[] submitSignatureData) {
		this.submitSignatureData = submitSignatureData;
	}

	public AccessoryParameters getScannerAccessoryParameters() {
		return scannerAccessoryParameters;
	}

	public void setScannerAccessoryParameters(final AccessoryParameters scannerAccessoryParameters) {
		this.scannerAccessoryParameters = scannerAccessoryParameters;
	}

	public StartScanParameters getStartScanParameters() {
		return startScanParameters;
	}

	public void setStartScanParameters(final StartScanParameters startScanParameters) {
		this.startScanParameters = startScanParameters;
	}
}
