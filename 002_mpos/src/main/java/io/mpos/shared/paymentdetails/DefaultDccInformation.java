/*
 * Holds, in final fields, a transaction's dynamic currency conversion values: the amount and
 * currency the transaction was started in, the converted amount and currency, the rate, the
 * margin, the hint text and the options. It can be filled directly or copied value by value from a
 * transaction's DCC details.
 */
package io.mpos.shared.paymentdetails;

import io.mpos.paymentdetails.DccInformation;
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.transactions.Currency;
import io.mpos.transactions.DccOptions;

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
	/**
	 * The same EnumSet reference that is passed in is stored and handed out, so changes made
	 * through it are seen by every holder.
	 */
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
	 * Original amount and currency come from the transaction itself. The other six values come
	 * from getDccDetails(), which must be non-null. The margin is filled from the markup and the
	 * exchange rate from the rate.
	 */
	public DefaultDccInformation(BaseTransaction transaction) {
		this(transaction.getAmount(), transaction.getCurrency(),
				transaction.getDccDetails().getConvertedAmount(), transaction.getDccDetails().getConvertedCurrency(),
				transaction.getDccDetails().getRate(), transaction.getDccDetails().getMarkup(),
				transaction.getDccDetails().getConversionHint(), transaction.getDccDetails().getOptions());
	}

	public BigDecimal getOriginalAmount() {
		return originalAmount;
	}

	public Currency getOriginalCurrency() {
		return originalCurrency;
	}

	public BigDecimal getConvertedAmount() {
		return convertedAmount;
	}

	public Currency getConvertedCurrency() {
		return convertedCurrency;
	}

	public BigDecimal getExchangeRate() {
		return exchangeRate;
	}

	public BigDecimal getMargin() {
		return margin;
	}

	public String getConversionHint() {
		return conversionHint;
	}

	public EnumSet<DccOptions> getOptions() {
		return options;
	}


}
