/*
 * Reports whether conversion was applied and why, with the converted amount and currency, the
 * rate, the markup, a hint text and the set of options.
 */
package io.mpos.transactions;

import java.math.BigDecimal;
import java.util.EnumSet;

/**
 * The dynamic currency conversion of a transaction.
 */
public interface DccDetails {

    DccStatus getStatus();

    DccStatusDetails getStatusDetails();

    BigDecimal getConvertedAmount();

    Currency getConvertedCurrency();

    BigDecimal getRate();

    BigDecimal getMarkup();

    String getConversionHint();

    EnumSet<DccOptions> getOptions();
}
