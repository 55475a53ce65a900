/*
 * Holds gift card data for a transaction: expiry date, current and previous balance, and currency,
 * which defaults to Currency.UNKNOWN rather than null. Equality and hashing cover all four fields.
 * mergeWithGiftCardDetails folds in a later update by copying only the values that are set.
 */
package io.mpos.shared.transactions;

import io.mpos.transactions.Currency;
import io.mpos.transactions.GiftCardDetails;

import java.math.BigDecimal;
import java.util.Date;

public class DefaultGiftCardDetails implements GiftCardDetails {

    // ======================================================
    // PRIVATE FIELDS
    // ======================================================

    private Date expiryDate;

    private BigDecimal currentBalance;

    private BigDecimal previousBalance;

    /**
     * Starts as Currency.UNKNOWN, so a new object reports a currency even before one is set.
     */
    private Currency currency = Currency.UNKNOWN;

    // ======================================================
    // CONSTRUCTORS
    // ======================================================

    public DefaultGiftCardDetails() {

    }

    // ======================================================
    // PUBLIC METHODS
    // ======================================================

    public Date getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }

    @Override
    public BigDecimal getCurrentBalance() {
        return currentBalance;
    }

    @Override
    public BigDecimal getPreviousBalance() {
        return previousBalance;
    }

    public void setCurrentBalance(BigDecimal currentBalance) {
        this.currentBalance = currentBalance;
    }

    public void setPreviousBalance(BigDecimal previousBalance) {
        this.previousBalance = previousBalance;
    }

    @Override
    public Currency getCurrency() {
        return currency;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    @Override
    public String toString() {
        return "DefaultGiftCardDetails{" +
                "expiryDate=" + expiryDate +
                ", currentBalance=" + currentBalance +
                ", previousBalance=" + previousBalance +
                ", currency=" + currency +
                '}';
    }

    /**
     * Only another object of exactly this class can be equal. Dates and balances compare with
     * equals, with two nulls counting as equal, and currency compares by reference. BigDecimal
     * equals also compares scale, so balances 10.0 and 10.00 are not equal here.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DefaultGiftCardDetails that = (DefaultGiftCardDetails) o;

        if (expiryDate != null ? !expiryDate.equals(that.expiryDate) : that.expiryDate != null) return false;
        if (currentBalance != null ? !currentBalance.equals(that.currentBalance) : that.currentBalance != null)
            return false;
        if (previousBalance != null ? !previousBalance.equals(that.previousBalance) : that.previousBalance != null)
            return false;
        return currency == that.currency;

    }

    /**
     * Combines the four field hashes with the factor 31 and uses 0 for null, so objects that are
     * equal under equals always get equal hashes.
     */
    @Override
    public int hashCode() {
        int result = expiryDate != null ? expiryDate.hashCode() : 0;
        result = 31 * result + (currentBalance != null ? currentBalance.hashCode() : 0);
        result = 31 * result + (previousBalance != null ? previousBalance.hashCode() : 0);
        result = 31 * result + (currency != null ? currency.hashCode() : 0);
        return result;
    }

    /**
     * Casts the argument, so a GiftCardDetails that is not a DefaultGiftCardDetails throws
     * ClassCastException, and null throws NullPointerException at the first getter. Each non-null
     * source value replaces the current one, and null ones leave it alone. For example, with a
     * current balance of 10 here and a source holding only a previous balance of 5, the result has
     * current 10 and previous 5.
     */
    public void mergeWithGiftCardDetails(GiftCardDetails giftCardDetails) {
        DefaultGiftCardDetails gcd = (DefaultGiftCardDetails) giftCardDetails;

        if (gcd.getExpiryDate() != null) {
            this.expiryDate = gcd.getExpiryDate();
        }
        if (gcd.getCurrentBalance() != null) {
            this.currentBalance = gcd.getCurrentBalance();
        }
        if (gcd.getPreviousBalance() != null) {
            this.previousBalance = gcd.getPreviousBalance();
        }
        if (gcd.getCurrency() != null) {
            this.currency = gcd.getCurrency();
        }

    }
}
