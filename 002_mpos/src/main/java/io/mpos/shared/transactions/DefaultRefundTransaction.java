/*
 * Mutable record of one refund transaction: identifier, creation time, amount, currency, type,
 * type details code, status and status details, each set through a plain setter. The defaults make
 * a new instance look like an initialized transaction with no identifier yet, and toString prints
 * every field for logging.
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

    private String mIdentifier = null;
    /**
     * Zero means no creation time has been set. The amount, currency and code stay null until
     * their setters run.
     */
    private long mCreatedTimestamp = 0L;
    private BigDecimal mAmount;
    private Currency mCurrency;
    /**
     * Type starts as UNKNOWN and status as INITIALIZED, so neither getter returns null on a new
     * instance.
     */
    private TransactionType mType = TransactionType.UNKNOWN;
    private TransactionTypeDetailsCode mCode;
    private TransactionStatus mStatus = TransactionStatus.INITIALIZED;
    /**
     * Each instance gets its own status details object, whose no-argument constructor sets code
     * INITIALIZED_LOCALLY with empty descriptions. getStatusDetails therefore returns non-null
     * unless setStatusDetails is passed null.
     */
    private TransactionStatusDetails mStatusDetails = new DefaultTransactionStatusDetails();

    public DefaultRefundTransaction() {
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

    public TransactionType getType() {
        return mType;
    }

    public TransactionTypeDetailsCode getCode() {
        return mCode;
    }

    public TransactionStatus getStatus() {
        return mStatus;
    }

    @Override
    public TransactionStatusDetails getStatusDetails() {
        return mStatusDetails;
    }

    public void setIdentifier(String mIdentifier) {
        this.mIdentifier = mIdentifier;
    }

    public void setCreatedTimestamp(long mCreatedTimestamp) {
        this.mCreatedTimestamp = mCreatedTimestamp;
    }

    public void setAmount(BigDecimal mAmount) {
        this.mAmount = mAmount;
    }

    public void setCurrency(Currency mCurrency) {
        this.mCurrency = mCurrency;
    }

    public void setType(TransactionType mType) {
        this.mType = mType;
    }

    public void setCode(TransactionTypeDetailsCode mCode) {
        this.mCode = mCode;
    }

    public void setStatus(TransactionStatus mStatus) {
        this.mStatus = mStatus;
    }

    /**
     * Replaces the whole details object, so nothing from the previous one is kept.
     */
    public void setStatusDetails(TransactionStatusDetails mStatusDetails) {
        this.mStatusDetails = mStatusDetails;
    }

    @Override
    public String toString() {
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
