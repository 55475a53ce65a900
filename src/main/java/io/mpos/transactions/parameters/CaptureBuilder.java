package io.mpos.transactions.parameters;

import io.mpos.transactions.Currency;

import java.math.BigDecimal;

/**
 * A transaction builder for the capture of an existing transaction.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class CaptureBuilder {
    final String transactionIdentifier;
    // Amount and currency stay null unless amountAndCurrency() is called.
    BigDecimal amount;
    Currency currency;

    CaptureBuilder(String transactionIdentifier) {
        this.transactionIdentifier = transactionIdentifier;
    }

    /**
     * Sets the amount and currency to capture.
     */
    public CaptureBuilder amountAndCurrency(BigDecimal amount, Currency currency) {
        this.amount = amount;
        this.currency = currency;
        return this;
    }

    /**
     * Builds the transaction parameter
     */
    public TransactionParameters build() {
        return new DefaultTransactionParameters(this);
    }
}
