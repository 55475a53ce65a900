/*
 * Holds one payment transaction's data as a plain mutable bean. It keeps amounts, type and status
 * values from the io.mpos transactions package, identifiers, and a creation timestamp with its
 * time zone, along with references to nested objects for details, payment, refund, card, gift
 * card, shopper, receipts, DCC and verification results. Callers build it empty and fill it
 * through the setters, and GeneralProcessTransactionUpdate carries one instance in its transaction
 * field. No method checks or links fields to one another, so any field may stay unset, and
 * toString flattens the whole object, nested parts included, into one line.
 */
package io.sydatra.payserver.bridge.model.message.transaction;

import io.mpos.transactions.Currency;
import io.mpos.transactions.TransactionMode;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionType;

import java.math.BigDecimal;

public class TransactionData {

    /**
     * BigDecimal keeps the decimal value and its scale exactly as given, with no floating-point
     * rounding on the way through.
     */
    private BigDecimal amount;
    private Currency currency;
    private String subject;
    private String statementDescriptor;
    private TransactionType type;
    /**
     * As a primitive this reads false until set, so a reader cannot tell an uncaptured transaction
     * from one whose flag was never filled in.
     */
    private boolean captured;

    /**
     * Each nested part below is a separate object held by reference and stays null unless its
     * setter is called; nothing here ties which parts are present to the type or status.
     */
    private TransactionDetailsData details;
    private PaymentDetailsData paymentDetails;
    private RefundDetailsData refundDetails;
    private TransactionStatus status;
    private String identifier;
    /**
     * Kept as a plain string, not a reference to another TransactionData, so looking up the
     * referenced transaction happens outside this class.
     */
    private String referencedTransactionIdentifier;
    private String customIdentifier;
    /**
     * As a primitive long this reads 0 until set; the class fixes no unit or epoch for it, and the
     * zone text is stored separately in createdTimeZone.
     */
    private long createdTimestamp;
    private String createdTimeZone;

    private CardDetailsData cardDetails;
    private GiftCardDetailsData giftCardDetails;
    private ShopperDetailsData shopperDetails;

    /**
     * Both receipts share the ReceiptData type, so only the field used, not the object itself,
     * says whose receipt it is.
     */
    private ReceiptData merchantReceipt;
    private ReceiptData customerReceipt;

    private TransactionMode mode;
    private DccDetailsData dccDetails;
    private TransactionVerificationResultsData transactionVerificationResults;

    /**
     * Leaves every reference field null, the long at 0 and the boolean false, so an instance can
     * be created empty and filled through the setters.
     */
    public TransactionData() {
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public Currency getCurrency() {
        return currency;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getStatementDescriptor() {
        return statementDescriptor;
    }

    public void setStatementDescriptor(String statementDescriptor) {
        this.statementDescriptor = statementDescriptor;
    }

    public TransactionType getType() {
        return type;
    }

    public void setType(TransactionType type) {
        this.type = type;
    }

    public boolean isCaptured() {
        return captured;
    }

    public void setCaptured(boolean captured) {
        this.captured = captured;
    }

    public TransactionDetailsData getDetails() {
        return details;
    }

    /**
     * Like the other object setters here, this stores the caller's object itself rather than a
     * copy, so later changes made through either reference appear in both.
     */
    public void setDetails(TransactionDetailsData details) {
        this.details = details;
    }

    public PaymentDetailsData getPaymentDetails() {
        return paymentDetails;
    }

    public void setPaymentDetails(PaymentDetailsData paymentDetails) {
        this.paymentDetails = paymentDetails;
    }

    public RefundDetailsData getRefundDetails() {
        return refundDetails;
    }

    public void setRefundDetails(RefundDetailsData refundDetails) {
        this.refundDetails = refundDetails;
    }

    public TransactionStatus getStatus() {
        return status;
    }

    public void setStatus(TransactionStatus status) {
        this.status = status;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getReferencedTransactionIdentifier() {
        return referencedTransactionIdentifier;
    }

    public void setReferencedTransactionIdentifier(String referencedTransactionIdentifier) {
        this.referencedTransactionIdentifier = referencedTransactionIdentifier;
    }

    public String getCustomIdentifier() {
        return customIdentifier;
    }

    public void setCustomIdentifier(String customIdentifier) {
        this.customIdentifier = customIdentifier;
    }

    public long getCreatedTimestamp() {
        return createdTimestamp;
    }

    public void setCreatedTimestamp(long createdTimestamp) {
        this.createdTimestamp = createdTimestamp;
    }

    public String getCreatedTimeZone() {
        return createdTimeZone;
    }

    public void setCreatedTimeZone(String createdTimeZone) {
        this.createdTimeZone = createdTimeZone;
    }

    public CardDetailsData getCardDetails() {
        return cardDetails;
    }

    public void setCardDetails(CardDetailsData cardDetails) {
        this.cardDetails = cardDetails;
    }

    public GiftCardDetailsData getGiftCardDetails() {
        return giftCardDetails;
    }

    public void setGiftCardDetails(GiftCardDetailsData giftCardDetails) {
        this.giftCardDetails = giftCardDetails;
    }

    public ShopperDetailsData getShopperDetails() {
        return shopperDetails;
    }

    public void setShopperDetails(ShopperDetailsData shopperDetails) {
        this.shopperDetails = shopperDetails;
    }

    public ReceiptData getMerchantReceipt() {
        return merchantReceipt;
    }

    public void setMerchantReceipt(ReceiptData merchantReceipt) {
        this.merchantReceipt = merchantReceipt;
    }

    public ReceiptData getCustomerReceipt() {
        return customerReceipt;
    }

    public void setCustomerReceipt(ReceiptData customerReceipt) {
        this.customerReceipt = customerReceipt;
    }

    public TransactionMode getMode() {
        return mode;
    }

    public void setMode(TransactionMode mode) {
        this.mode = mode;
    }

    public DccDetailsData getDccDetails() {
        return dccDetails;
    }

    public void setDccDetails(DccDetailsData dccDetails) {
        this.dccDetails = dccDetails;
    }

    public TransactionVerificationResultsData getTransactionVerificationResults() {
        return transactionVerificationResults;
    }

    public void setTransactionVerificationResults(TransactionVerificationResultsData transactionVerificationResults) {
        this.transactionVerificationResults = transactionVerificationResults;
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes and other values printed bare. String concatenation
        // turns null into the text null, so an unset subject prints as subject='null' while an
        // unset currency prints currency=null. Nested objects print through their own toString;
        // TransactionVerificationResultsData defines none, so it appears as its class name and
        // hash code.
        return "TransactionData{" +
                "amount=" + amount +
                ", currency=" + currency +
                ", subject='" + subject + '\'' +
                ", statementDescriptor='" + statementDescriptor + '\'' +
                ", type=" + type +
                ", captured=" + captured +
                ", details=" + details +
                ", paymentDetails=" + paymentDetails +
                ", refundDetails=" + refundDetails +
                ", status=" + status +
                ", identifier='" + identifier + '\'' +
                ", referencedTransactionIdentifier='" + referencedTransactionIdentifier + '\'' +
                ", customIdentifier='" + customIdentifier + '\'' +
                ", createdTimestamp=" + createdTimestamp +
                ", createdTimeZone='" + createdTimeZone + '\'' +
                ", cardDetails=" + cardDetails +
                ", giftCardDetails=" + giftCardDetails +
                ", shopperDetails=" + shopperDetails +
                ", merchantReceipt=" + merchantReceipt +
                ", customerReceipt=" + customerReceipt +
                ", mode=" + mode +
                ", dccDetails=" + dccDetails +
                ", transactionVerificationResults=" + transactionVerificationResults +
                '}';
    }
}
