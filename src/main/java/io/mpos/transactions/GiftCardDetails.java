package io.mpos.transactions;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Balance and expiry of the gift card a transaction used.
 */
public interface GiftCardDetails {

    Date getExpiryDate();

    BigDecimal getCurrentBalance();

    BigDecimal getPreviousBalance();

    Currency getCurrency();
}
