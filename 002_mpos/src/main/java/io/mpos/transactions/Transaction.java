package io.mpos.transactions;

import io.mpos.accessories.AccessoryDetails;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters;
import io.mpos.transactions.receipts.ClearingDetails;
import io.mpos.transactions.receipts.Receipt;

import java.math.BigDecimal;
import java.util.TimeZone;

/**
 * Read-only view of a transaction; the only setter is setTippingParameters.
 */
public interface Transaction {

	/**
	 * Returns the monetary value of the transaction.
	 */
	BigDecimal getAmount();

	/**
	 * Returns the currency used for the transaction.
	 *
	 * @return currency of this transaction
	 */
	Currency getCurrency();

	/**
	 * Returns the subject (or <code>null</code> if none was defined)
	 */
	String getSubject();

	/**
	 * Returns the type of this transaction.
	 */
	TransactionType getType();

	/**
	 * Returns the mode of this transaction.
	 */
	TransactionMode getMode();

	/**
	 * Reported separately from getStatus.
	 */
	boolean isCaptured();

	/**
	 * @return All details of a given transaction.
	 */
	TransactionDetails getDetails();

	PaymentDetails getPaymentDetails();

	RefundDetails getRefundDetails();

	ClearingDetails getClearingDetails();

	/**
	 * @return The details of the used card in this transaction.
	 */
	CardDetails getCardDetails();

	/**
	 * @return The details of the shopper.
	 */
	ShopperDetails getShopperDetails();

	/**
	 * @return The details of a dynamic currency conversion (DCC) process.
	 */
	DccDetails getDccDetails();

	GiftCardDetails getGiftCardDetails();

	AccessoryDetails getAccessoryDetails();

	/**
	 * @return The current state of the transaction.
	 */
	TransactionState getState();

	/**
	 * @return The current status of the transaction.
	 */
	TransactionStatus getStatus();

	/**
	 * @return The current status details of the transaction.
	 */
	TransactionStatusDetails getStatusDetails();

	/**
	 * @return The error with details, if one occurred. Otherwise - null.
	 */
	MposError getError();

	/**
	 * @return the unique Transaction Session identifier
	 */
	String getSessionIdentifier();

	/**
	 * @return the unique Transaction identifier
	 */
	String getIdentifier();

	String getGroupIdentifier();

	String getReferencedTransactionIdentifier();

	String getCustomIdentifier();

	long getCreatedTimestamp();

	ProcessingDetails getProcessingDetails();

	/**
	 * Checks whether the transaction can still be aborted at this moment, so read it right before
	 * offering an abort.
	 */
	boolean canBeAborted();

	Receipt getMerchantReceipt();

	Receipt getCustomerReceipt();

	/**
	 * Passed to LocalizationToolbox.getInformation along with the status details code, type and
	 * workflow type to pick the merchant text.
	 */
	TransactionVerificationResults getVerificationResults();

	TimeZone getCreatedTimeZone();

	IncrementalAuthorizationDetails getIncrementalAuthorizationDetails();

	/**
	 * The only mutator here; the value set is what getTippingParameters returns.
	 */
	void setTippingParameters(TippingParameters tippingParameters);

	TippingParameters getTippingParameters();

	MerchantDetails getMerchantDetails();

	TaxDetails getTaxDetails();

	InstallmentDetails getInstallmentDetails();

}
