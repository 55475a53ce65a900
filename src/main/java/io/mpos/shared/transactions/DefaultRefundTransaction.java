/*
 * Mutable record of a single refund transaction: identifier, creation timestamp, amount, currency,
 * type, type details code, status and status details. The constructor sets defaults so that type
 * and status are not null on a fresh instance. The setters overwrite one field at a time without
 * checks, and toString prints every field.
 */
package io.mpos.shared.transactions;

import io.mpos.transactions.Currency;
import io.mpos.transactions.RefundTransaction;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetails;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionTypeDetailsCode;

import java.math.BigDecimal;

public class DefaultRefundTransaction implements RefundTransaction {
    private String mIdentifier;
    private long mCreatedTimestamp;
    private BigDecimal mAmount;
    private Currency mCurrency;
    private TransactionType mType;
    private TransactionTypeDetailsCode mCode;
    private TransactionStatus mStatus;
    private TransactionStatusDetails mStatusDetails;

    /**
     * Defaults are no identifier, timestamp 0, type UNKNOWN, status INITIALIZED and a new
     * DefaultTransactionStatusDetails, so getStatusDetails returns an object before any status
     * arrives. Amount, currency and code stay null.
     */
    public DefaultRefundTransaction() {
        mIdentifier = null;
        mCreatedTimestamp = 0;
        mType = TransactionType.UNKNOWN;
        mStatus = TransactionStatus.INITIALIZED;
        mStatusDetails = new DefaultTransactionStatusDetails();
    }

    @Override
    public String getIdentifier() {
        return mIdentifier;
    }

    @Override
    public long getCreatedTimestamp() {
        return mCreatedTimestamp;
    }

    @Override
    public BigDecimal getAmount() {
        return mAmount;
    }

    @Override
    public Currency getCurrency() {
        return mCurrency;
    }

    @Override
    public TransactionType getType() {
        return mType;
    }

    @Override
    public TransactionTypeDetailsCode getCode() {
        return mCode;
    }

    @Override
    public TransactionStatus getStatus() {
        return mStatus;
    }

    @Override
    public TransactionStatusDetails getStatusDetails() {
        return mStatusDetails;
    }

    public void setIdentifier(String identifier) {
        mIdentifier = identifier;
    }

    public void setCreatedTimestamp(long createdTimestamp) {
        mCreatedTimestamp = createdTimestamp;
    }

    public void setAmount(BigDecimal amount) {
        mAmount = amount;
    }

    public void setCurrency(Currency currency) {
        mCurrency = currency;
    }

    public void setType(TransactionType type) {
        mType = type;
    }

    /**
     * The constructor gives the type details code no default, so it stays null unless it is set
     * here.
     */
    public void setCode(TransactionTypeDetailsCode typeDetailsCode) {
        mCode = typeDetailsCode;
    }

    public void setStatus(TransactionStatus status) {
        mStatus = status;
    }

    public void setStatusDetails(TransactionStatusDetails statusDetails) {
        // Accepts null, which replaces the status details object created in the constructor.
        mStatusDetails = statusDetails;
    }

    @Override
    public String toString() {
        // An unset amount, currency or code prints as null.
        return "DefaultRefundTransaction{" +
                "mIdentifier='" + mIdentifier + '\'' +
                ", mCreatedTimestamp=" + mCreatedTimestamp +
                ", mAmount=" + mAmount +
                ", mCurrency=" + mCurrency +
                ", mType=" + mType +
                ", mCode=" + mCode +
                ", status=" + mStatus +
                ", mStatusDetails=" + mStatusDetails +
                '}';
    }
}
