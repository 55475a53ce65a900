package io.mpos.shared.transactions.receipts;

/**
 * Additional details that should be included in the receipt if available for the transaction.
 */
public interface ReceiptDetails {
	/**
	 * Every field has a setter, so an instance can be filled in one detail at a time.
	 */
	public String getApplicationId();
	public void setApplicationId(String applicationId);
	public String getApplicationLabel();
	public void setApplicationLabel(String applicationLabel);
	public String getAuthorizationCode();
	public void setAuthorizationCode(String authorizationCode);
	public String getTerminalVerificationResult();
	public void setTerminalVerificationResult(String terminalVerificationResult);
	public String getTransactionStatusInformation();
	public void setTransactionStatusInformation(String transactionStatusInformation);
}
