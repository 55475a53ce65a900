/*
 * Mutable message model for a gift card's current and previous balances, their shared currency and
 * an expiry date. Each field has a getter and a setter with no checks, and toString prints all
 * four fields.
 */
package io.sydatra.payserver.bridge.model.message.transaction;

import io.mpos.transactions.Currency;
import java.math.BigDecimal;
import java.util.Date;

/**
 * Gift card balances as carried in a message; every field may be null.
 */
public class GiftCardDetailsData {

    private BigDecimal currentBalance;
    private BigDecimal previousBalance;
    private Currency currency;
    /**
     * The setter stores the given Date by reference, so later changes to that Date object show
     * through getExpiryDate.
     */
    private Date expiryDate;

    public BigDecimal getCurrentBalance() {
        return currentBalance;
    }

    public void setCurrentBalance(BigDecimal currentBalance) {
        this.currentBalance = currentBalance;
    }

    public BigDecimal getPreviousBalance() {
        return previousBalance;
    }

    public void setPreviousBalance(BigDecimal previousBalance) {
        this.previousBalance = previousBalance;
    }

    public Currency getCurrency() {
        return currency;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }

    @Override
    public String toString() {
        // Date.toString renders in the JVM's default time zone, so the logged expiry date can read
        // differently on different machines.
        return "GiftCardDetailsData{" +
                "currentBalance=" + currentBalance +
                ", previousBalance=" + previousBalance +
                ", currency=" + currency +
                ", expiryDate=" + expiryDate +
                '}';
    }
}
