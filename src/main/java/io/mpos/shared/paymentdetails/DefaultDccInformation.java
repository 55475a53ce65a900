/*
 * Holds the result of a dynamic currency conversion: the amount and currency before and after
 * conversion, the rate, the margin, a hint text and the selected options. It is built either field
 * by field or from a Transaction, whose own amount and currency become the original side and whose
 * DCC details supply every other value. All fields are final and the getters return exactly what
 * the constructor stored.
 */
package io.mpos.shared.paymentdetails;

import io.mpos.paymentdetails.DccInformation;
import io.mpos.transactions.Currency;
import io.mpos.transactions.DccOptions;
import io.mpos.transactions.Transaction;

import java.math.BigDecimal;
import java.util.EnumSet;

public class DefaultDccInformation implements DccInformation {

    private final BigDecimal originalAmount;
    private final Currency originalCurrency;
    private final BigDecimal convertedAmount;
    private final Currency convertedCurrency;
    private final BigDecimal exchangeRate;
    private final BigDecimal margin;
    private final String conversionHint;
    private final EnumSet<DccOptions> options;

    public DefaultDccInformation(BigDecimal originalAmount, Currency originalCurrency, BigDecimal convertedAmount, Currency convertedCurrency, BigDecimal exchangeRate, BigDecimal margin, String conversionHint, EnumSet<DccOptions> options) {
        this.originalAmount = originalAmount;
        this.originalCurrency = originalCurrency;
        this.convertedAmount = convertedAmount;
        this.convertedCurrency = convertedCurrency;
        this.exchangeRate = exchangeRate;
        this.margin = margin;
        this.conversionHint = conversionHint;
        this.options = options;
    }

    /**
     * Reads the transaction's DCC details seven times, so they must already be present; if
     * getDccDetails() returns null, the first such call throws a NullPointerException before any
     * field is set. Delegating to the full constructor keeps both paths assigning the same eight
     * fields.
     */
    public DefaultDccInformation(Transaction transaction){
        this(transaction.getAmount(),transaction.getCurrency(),transaction.getDccDetails().getConvertedAmount(),
                transaction.getDccDetails().getConvertedCurrency(),transaction.getDccDetails().getRate(),
                transaction.getDccDetails().getMarkup(),transaction.getDccDetails().getConversionHint(),
                transaction.getDccDetails().getOptions());
    }

    @Override
    public BigDecimal getOriginalAmount() {
        return originalAmount;
    }

    @Override
    public Currency getOriginalCurrency() {
        return originalCurrency;
    }

    @Override
    public BigDecimal getConvertedAmount() {
        return convertedAmount;
    }

    @Override
    public Currency getConvertedCurrency() {
        return convertedCurrency;
    }

    @Override
    public BigDecimal getExchangeRate() {
        return exchangeRate;
    }

    @Override
    public BigDecimal getMargin() {
        return margin;
    }

    @Override
    public String getConversionHint() {
        return conversionHint;
    }

    /**
     * Returns the same EnumSet passed to the constructor, not a copy, so a caller that modifies it
     * changes what later calls see.
     */
    @Override
    public EnumSet<DccOptions> getOptions() {
        return options;
    }
}
