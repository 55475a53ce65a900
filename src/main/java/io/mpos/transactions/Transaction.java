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
 * The major transaction model class.
 *
 * It can be retrieved using a query or can be found in the Transaction details of an approved
 * transaction.
 */
public interface Transaction {
    /**
     * The total amount of this transaction.
     * @return the total transaction amount.
     */
    public BigDecimal getAmount();

    /**
     * The currency this amount is denominated in.
     * @return the currency of the transaction amount
     */
    public Currency getCurrency();

    /**
     * The subject of this transaction.
     * @return the subject of this transaction (if available)
     */
    public String getSubject();

    /**
     * The dynamic description on the card statement of this transaction.
     * @deprecated A later version of the SDK will ignore the statement descriptor submitted via the SDK (value will be discarded).
     * @return the statement descriptor of this transaction (if available)
     */
    @Deprecated(forRemoval = true)
    public String getStatementDescriptor();

    /**
     * The type of this transaction
     * @return type of transaction
     */
    public TransactionType getType();

    /**
     * The mode of this transaction
     * @return mode of transaction
     */
    public TransactionMode getMode();

    /**
     * True if this transaction is captured.
     * @return true if this transaction is captured, false otherwise
     */
    public boolean isCaptured();

    /**
     * Additional transaction details during processing.
     * @return the transaction details
     */
    public TransactionDetails getDetails();

    /**
     * Details of the used payment or underlying payment instrument.
     * @return the payment details
     */
    public PaymentDetails getPaymentDetails();

    /**
     * Details of the refund transaction (if available)
     * @return the refund details
     */
    public RefundDetails getRefundDetails();

    /**
     * Details of the clearing transaction (if available)
     * @return the clearing details
     */
    public ClearingDetails getClearingDetails();

    /**
     * Details of the card used for this transaction (if available)
     * @return card details of the transaction
     */
    public CardDetails getCardDetails();

    /**
     * Details of the shopper that ordered this transaction
     * @return shopper details of the transaction
     */
    public ShopperDetails getShopperDetails();

    /**
     * Dcc details of the transaction
     * @return dcc details of the transaction
     */
    public DccDetails getDccDetails();

    /**
     * Details of the gift card used for this transaction (if available)
     * @return gift card details of the transaction
     */
    public GiftCardDetails getGiftCardDetails();

    /**
     * Details of the accessory used for this transaction.
     * @return accessory details of the transaction
     */
    public AccessoryDetails getAccessoryDetails();

    /**
     * The state of this transaction.
     * @return transaction state of the transaction
     */
    public TransactionState getState();

    /**
     * The status of this transaction.
     * @return transaction status of the transaction
     */
    public TransactionStatus getStatus();

    /**
     * The status details of this transaction.
     * @return transaction status details of the transaction
     */
    public TransactionStatusDetails getStatusDetails();

    /**
     * If the transaction is in a FAILED state, the error is described here.
     * @return description of an error if transaction state is FAILED
     */
    public MposError getError();

    /**
     * The session identifier of this transaction.
     * @return session identifier of the transaction
     */
    public String getSessionIdentifier();

    /**
     * The internal identifier of this transaction.
     * @return internal identifier of the transaction
     */
    public String getIdentifier();

    /**
     * The group identifier of this transaction.
     * @return group identifier of the transaction (if available)
     */
    public String getGroupIdentifier();

    /**
     * The referenced transaction identifier of this transaction.
     * @return referenced transaction identifier of the transaction
     */
    public String getReferencedTransactionIdentifier();

    /**
     * The custom identifier of this transaction.
     * @return custom identifier of the transaction (if available)
     */
    public String getCustomIdentifier();

    /**
     * The createdTimestamp of this transaction.
     * @return createdTimestamp of the transaction
     */
    public long getCreatedTimestamp();

    /**
     * The ProcessingDetails for the transaction.
     * @return processing details of the transaction.
     */
    public ProcessingDetails getProcessingDetails();

    /**
     * Returns whether any process belonging to this transaction can be aborted by
     * requestAbort.
     *
     * @return whether this transaction can be aborted by requestAbort
     */
    public boolean canBeAborted();

    /**
     * Provides the transaction-specific merchant receipt.
     *
     * @return the merchant receipt
     */
    public Receipt getMerchantReceipt();

    /**
     * Provides the transaction-specific customer receipt.
     *
     * @return the customer receipt
     */
    public Receipt getCustomerReceipt();

    /**
     * Provides the results of the various verification processes during the transaction
     * lifetime.
     *
     * @return verification results that were executed for the transaction
     */
    public TransactionVerificationResults getVerificationResults();

    /**
     * This method returns the time zone in which the transaction was created. If you present any transaction data to the user, this should be
     * done in the context of the time zone of the creation of the transaction.
     *
     * @return the time zone of the creator of the transaction
     */
    public TimeZone getCreatedTimeZone();

    public IncrementalAuthorizationDetails getIncrementalAuthorizationDetails();

    /**
     * The only setter on this interface. Every other member only reads, so tipping parameters are
     * the one value a caller can attach to an existing transaction.
     */
    public void setTippingParameters(TippingParameters tippingParameters);

    /**
     * Reads the value held for tipping, the one property this interface lets callers set.
     */
    public TippingParameters getTippingParameters();
}
