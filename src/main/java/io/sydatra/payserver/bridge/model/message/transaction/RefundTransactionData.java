/*
 * Mutable message model for one refund: its identifier, creation time, amount and currency, type
 * and type details code, and its status with status details. Each field has a getter and a setter
 * with no checks. toString prints every field and nests the status details through their own
 * toString.
 */
package io.sydatra.payserver.bridge.model.message.transaction;

import io.mpos.transactions.Currency;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionTypeDetailsCode;
import java.math.BigDecimal;

/**
 * One refund of a transaction as carried in a message.
 */
public class RefundTransactionData {

    private String identifier;
    /**
     * A primitive long, so an unset creation time reads as 0 rather than null, and this class does
     * not fix its unit.
     */
    private long createdTimestamp;
    /**
     * The amount and the currency are separate fields, and nothing here keeps them consistent.
     */
    private BigDecimal amount;
    private Currency currency;
    private TransactionType type;
    private TransactionTypeDetailsCode code;
    private TransactionStatus status;
    /**
     * Uses TransactionStatusDetailsData from this same package, the message form of the status
     * details, next to the plain status enum.
     */
    private TransactionStatusDetailsData statusDetails;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public long getCreatedTimestamp() {
        return createdTimestamp;
    }

    public void setCreatedTimestamp(long createdTimestamp) {
        this.createdTimestamp = createdTimestamp;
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

    public TransactionType getType() {
        return type;
    }

    public void setType(TransactionType type) {
        this.type = type;
    }

    public TransactionTypeDetailsCode getCode() {
        return code;
    }

    public void setCode(TransactionTypeDetailsCode code) {
        this.code = code;
    }

    public TransactionStatus getStatus() {
        return status;
    }

    public void setStatus(TransactionStatus status) {
        this.status = status;
    }

    public TransactionStatusDetailsData getStatusDetails() {
        return statusDetails;
    }

    public void setStatusDetails(TransactionStatusDetailsData statusDetails) {
        this.statusDetails = statusDetails;
    }

    @Override
    public String toString() {
        // Unset object fields print as "null", while an unset createdTimestamp prints as 0.
        return "RefundTransactionData{" +
                "identifier='" + identifier + '\'' +
                ", createdTimestamp=" + createdTimestamp +
                ", amount=" + amount +
                ", currency=" + currency +
                ", type=" + type +
                ", code=" + code +
                ", status=" + status +
                ", statusDetails=" + statusDetails +
                '}';
    }
}
