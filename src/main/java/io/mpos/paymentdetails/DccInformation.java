package io.mpos.paymentdetails;

import io.mpos.transactions.Currency;
import io.mpos.transactions.DccOptions;

import java.math.BigDecimal;
import java.util.EnumSet;

/**
 * A dynamic currency conversion offer: the original and the converted amount and the rate.
 */
public interface DccInformation {

    BigDecimal getOriginalAmount();

    Currency getOriginalCurrency();

    BigDecimal getConvertedAmount();

    Currency getConvertedCurrency();

    BigDecimal getExchangeRate();

    BigDecimal getMargin();

    String getConversionHint();

    EnumSet<DccOptions> getOptions();
}
