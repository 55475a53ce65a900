package io.mpos.shared.transactions;

import io.mpos.accessories.AccessoryDetails;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.shared.transactions.receipts.ReceiptDetails;
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters;
import io.mpos.transactions.CardDetails;
import io.mpos.transactions.Currency;
import io.mpos.transactions.DccDetails;
import io.mpos.transactions.EbtDetails;
import io.mpos.transactions.GiftCardDetails;
import io.mpos.transactions.IncrementalAuthorizationDetails;
import io.mpos.transactions.InstallmentDetails;
import io.mpos.transactions.LodgingDetails;
import io.mpos.transactions.MerchantDetails;
import io.mpos.transactions.ProcessingDetails;
import io.mpos.transactions.RefundDetails;
import io.mpos.transactions.ShopperDetails;
import io.mpos.transactions.TaxDetails;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionDetails;
import io.mpos.transactions.TransactionMode;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetails;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionVerificationResults;
import io.mpos.transactions.receipts.ClearingDetails;
import io.mpos.transactions.receipts.Receipt;

import java.math.BigDecimal;
import java.util.TimeZone;

/**
 * Read view of a transaction: the public Transaction plus the additional details. setTippingParameters
 * is the only mutator declared here.
 */
public interface BaseTransaction extends Transaction {

    /**
     * Which amount was requested to be processed.
     *
     * @return Amount requested to be processed.
     */
    public BigDecimal getAmount();

    /**
     * Which currency is the amount to be processed in.
     *
     * @return Currency to be processed.
     */
    public Currency getCurrency();

    /**
     * Subject for this transaction.
     *
     * @return Subject
     */
    public String getSubject();

    /**
     * Type for this transaction.
     *
     * @return Transaction type.
     */
    public TransactionType getType();

    /**
     * Mode for this transaction.
     *
     * @return Transaction mode.
     */
    public TransactionMode getMode();

    /**
     * Indicates whether the transaction has already been captured.
     *
     * @return Indication whether capture occurred for this transaction.
     */
    public boolean isCaptured();

    /**
     * TransactionDetails that are only available for some transactions.
     *
     * @return TransactionDetails.
     */
    public TransactionDetails getDetails();

    /**
     * PaymentDetails that are only available for Payment Transactions.
     *
     * @return PaymentDetails.
     */
    public PaymentDetails getPaymentDetails();

    /**
     * RefundDetails that are only available for Refund Transactions.
     *
     * @return RefundDetails.
     */
    public RefundDetails getRefundDetails();

    /**
     * ClearingDetails. Contains early clearing information.
     *
     * @return ClearingDetails.
     */
    public ClearingDetails getClearingDetails();

    /**
     * CardDetails about the transactions. Only available on Payments/Refunds.
     *
     * @return CardDetails.
     */
    public CardDetails getCardDetails();

    /**
     * ShopperDetails about the transaction. Only available on Payments/Refunds.
     *
     * @return ShopperDetails.
     */
    public ShopperDetails getShopperDetails();

    /**
     * Dcc details about the transaction. Not completely filled if no dcc transaction was requested.
     *
     * @return DCCDetails.
     */
    public DccDetails getDccDetails();

    /**
     * GiftCard details about the transaction. Empty if no gift card was entered.
     * @return GiftCardDetails.
     */
    public GiftCardDetails getGiftCardDetails();

    /**
     * Accessory details about the transaction.
     *
     * @return AccessoryDetails.
     */
    public AccessoryDetails getAccessoryDetails();

    /**
     * Indicates where in the lifecycle the transaction is currently.
     *
     * @return State
     */
    public TransactionState getState();

    /**
     * Status of the transaction. This is more fine granular than the State.
     *
     * @return Status
     */
    public TransactionStatus getStatus();

    /**
     * TransactionStatusDetails for this transaction.
     *
     * @return TransactionStatusDetails
     */
    public TransactionStatusDetails getStatusDetails();

    /**
     * Error details for this transaction.
     */
    public MposError getError();

    /**
     * Internal session identifier.
     *
     * @return Session identifier.
     */
    public String getSessionIdentifier();

    /**
     * Internal identifier for this transaction.
     *
     * @return Internal identifier
     */
    public String getIdentifier();

    /**
     * Internal identifier of the group this transaction is part of.
     *
     * @return Internal group identifier.
     */
    public String getGroupIdentifier();

    /**
     * Internal identifier of the referenced transaction, only available for refunds/captures.
     *
     * @return Internal referenced transaction identifier.
     */
    public String getReferencedTransactionIdentifier();

    /**
     * Identifier which can be set by the merchant to identify the transaction.
     *
     * @return Custom transaction identifier.
     */
    public String getCustomIdentifier();

    /**
     * Unix timestamp of when this transaction has been created.
     *
     * @return unix timestamp.
     */
    public long getCreatedTimestamp();

    /**
     * Some internal data about the transaction.
     *
     * @return Data about processing the transaction.
     */
    public ProcessingDetails getProcessingDetails();

    /**
     * Indicates whether this transaction can be aborted.
     *
     * @return Indication whether this transaction can be aborted.
     */
    public boolean canBeAborted();

    /**
     * The merchant receipt.
     *
     * @return merchant receipt.
     */
    public Receipt getMerchantReceipt();

    /**
     * Customer receipt.
     *
     * @return customer receipt.
     */
    public Receipt getCustomerReceipt();

    /**
     * Verification results of the transaction.
     *
     * @return verification results.
     */
    public TransactionVerificationResults getVerificationResults();

    /**
     * TimeZone this transaction has been created in.
     *
     * @return TimeZone
     */
    public TimeZone getCreatedTimeZone();

    /**
     * IncrementalAuthorizationDetails that are only available for some transactions.
     *
     * @return IncrementalAuthorizationDetails.
     */
    public IncrementalAuthorizationDetails getIncrementalAuthorizationDetails();

    /**
     * Sets {@link TippingParameters} for transaction.
     * @param tippingParameters tipping parameters
     */
    public void setTippingParameters(TippingParameters tippingParameters);

    /**
     * Gets {@link TippingParameters} for transaction.
     * @return tipping parameters for transaction
     */
    public TippingParameters getTippingParameters();

    /**
     * These getters have no documentation. Whether each returns null or an empty object when that
     * kind of detail does not apply is left to the implementation.
     */
    MerchantDetails getMerchantDetails();

    TaxDetails getTaxDetails();

    InstallmentDetails getInstallmentDetails();

    LodgingDetails getLodgingDetails();

    /**
     * From here on, most getters return the concrete Default classes of this package rather than
     * interfaces. Changing one of those classes therefore changes this contract for every caller.
     */
    DefaultAirlineDetails getAirlineDetails();

    DefaultAncillaryDetails getAncillaryDetails();

    DefaultAutoRentalDetails getAutoRentalDetails();

    DefaultBillingDetails getBillingDetails();

    DefaultShippingDetails getShippingDetails();

    DefaultMddDetails getMddDetails();

    /**
     * EbtDetails is an interface from the public transactions package, unlike the Default types
     * around it.
     */
    EbtDetails getEbtDetails();

    /**
     * ReceiptDetails comes from the shared receipts package. It is separate from the merchant and
     * customer Receipt objects returned above.
     */
    ReceiptDetails getReceiptDetails();

    /**
     * The surcharge getter also returns a concrete Default class. Callers can use its setters and
     * merge methods directly.
     */
    DefaultSurchargeDetails getSurchargeDetails();

}
