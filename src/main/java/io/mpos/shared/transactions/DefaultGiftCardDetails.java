/*
 * Holds the expiry date, current balance, previous balance and currency of a gift card. Currency
 * starts as UNKNOWN and the other fields start null. Values arrive through the setters or through
 * mergeWithGiftCardDetails, which copies only the fields the other object actually has. equals and
 * hashCode compare all four fields, so two instances with the same values match.
 */
package io.mpos.shared.transactions;

import io.mpos.transactions.Currency;
import io.mpos.transactions.GiftCardDetails;

import java.math.BigDecimal;
import java.util.Date;

public class DefaultGiftCardDetails implements GiftCardDetails {
    private Date expiryDate;
    private BigDecimal currentBalance;
    private BigDecimal previousBalance;
    private Currency currency;

    public DefaultGiftCardDetails() {
        // Currency is set on a fresh instance, unlike the date and the two balances.
        currency = Currency.UNKNOWN;
    }

    @Override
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

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass() is used instead of instanceof, so an instance of a subclass never equals a
        // DefaultGiftCardDetails.
        if (o == null || getClass() != o.getClass()) return false;

        DefaultGiftCardDetails that = (DefaultGiftCardDetails) o;

        if (expiryDate != null ? !expiryDate.equals(that.expiryDate) : that.expiryDate != null) return false;
        if (currentBalance != null ? !currentBalance.equals(that.currentBalance) : that.currentBalance != null)
            return false;
        if (previousBalance != null ? !previousBalance.equals(that.previousBalance) : that.previousBalance != null)
            return false;
        // Currency is compared with ==, that is, by identity.
        return currency == that.currency;
    }

    @Override
    public int hashCode() {
        // Null fields count as 0, and each step multiplies by 31 before adding the next hash. With
        // every field null the result is 0. A fresh instance hashes to its currency's hash,
        // because only currency is set.
        int result = expiryDate != null ? expiryDate.hashCode() : 0;
        result = 31 * result + (currentBalance != null ? currentBalance.hashCode() : 0);
        result = 31 * result + (previousBalance != null ? previousBalance.hashCode() : 0);
        result = 31 * result + (currency != null ? currency.hashCode() : 0);
        return result;
    }

    public void mergeWithGiftCardDetails(GiftCardDetails giftCardDetails) {
        // The cast means the argument must be a DefaultGiftCardDetails. Any other GiftCardDetails
        // implementation throws ClassCastException, and null throws NullPointerException at the
        // first getter.
        DefaultGiftCardDetails giftCardDetailsToMerge = (DefaultGiftCardDetails)giftCardDetails;
        // A field is copied only when the incoming value is non-null, so a partial update keeps
        // the existing values. For example, an incoming object with only currentBalance set
        // changes just that balance.
        if (giftCardDetailsToMerge.getExpiryDate() != null) {
            expiryDate = giftCardDetailsToMerge.getExpiryDate();
        }
        if (giftCardDetailsToMerge.getCurrentBalance() != null) {
            currentBalance = giftCardDetailsToMerge.getCurrentBalance();
        }
        if (giftCardDetailsToMerge.getPreviousBalance() != null) {
            previousBalance = giftCardDetailsToMerge.getPreviousBalance();
        }
        if (giftCardDetailsToMerge.getCurrency() != null) {
            currency = giftCardDetailsToMerge.getCurrency();
        }
    }
}
