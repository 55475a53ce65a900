/*
 * Mutable value object for one incremental authorization transaction: identifier, creation
 * timestamp, amount, currency, type, status, status details and refund details. It has only the
 * implicit no-argument constructor, so every reference field starts null and createdTimestamp
 * starts at 0 until its setter runs. The getters return the stored references directly, and the
 * setters overwrite them without checks.
 */
package io.mpos.shared.transactions;

import io.mpos.transactions.Currency;
import io.mpos.transactions.IncrementalAuthorizationTransaction;
import io.mpos.transactions.RefundDetails;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetails;
import io.mpos.transactions.TransactionType;

import java.math.BigDecimal;

public class DefaultIncrementalAuthorizationTransaction implements IncrementalAuthorizationTransaction {

    private String identifier;
    /**
     * A primitive long, so an unset timestamp reads as 0 rather than null.
     */
    private long createdTimestamp;
    /**
     * Kept as BigDecimal with whatever scale the caller set; no rounding happens in this class.
     */
    private BigDecimal amount;
    private Currency currency;
    private TransactionType type;
    private TransactionStatus status;
    private TransactionStatusDetails statusDetails;
    private RefundDetails refundDetails;

    @Override
    public String getIdentifier() {
        return identifier;
    }

    @Override
    public long getCreatedTimestamp() {
        return createdTimestamp;
    }

    @Override
    public BigDecimal getAmount() {
        return amount;
    }

    @Override
    public Currency getCurrency() {
        return currency;
    }

    @Override
    public TransactionType getType() {
        return type;
    }

    @Override
    public TransactionStatus getStatus() {
        return status;
    }

    @Override
    public TransactionStatusDetails getStatusDetails() {
        return statusDetails;
    }

    @Override
    public RefundDetails getRefundDetails() {
        return refundDetails;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setCreatedTimestamp(long createdTimestamp) {
        this.createdTimestamp = createdTimestamp;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public void setType(TransactionType type) {
        this.type = type;
    }

    public void setStatus(TransactionStatus status) {
        this.status = status;
    }

    public void setStatusDetails(TransactionStatusDetails statusDetails) {
        this.statusDetails = statusDetails;
    }

    public void setRefundDetails(RefundDetails refundDetails) {
        this.refundDetails = refundDetails;
    }

    @Override
    public String toString() {
        // statusDetails and refundDetails are printed through their own toString, and any unset
        // field appears as the text null.
        return "DefaultIncrementalAuthorizationTransaction{" +
                "identifier='" + identifier + '\'' +
                ", createdTimestamp=" + createdTimestamp +
                ", amount=" + amount +
                ", currency=" + currency +
                ", type=" + type +
                ", status=" + status +
                ", statusDetails=" + statusDetails +
                ", refundDetails=" + refundDetails +
                '}';
    }
}
