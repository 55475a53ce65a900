package io.mpos.transactions.parameters;

import io.mpos.transactions.Currency;

import java.math.BigDecimal;

/**
 * A transaction builder for the tip adjustment of an existing transaction.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class TipAdjustBuilder {
    final String transactionIdentifier;
    final BigDecimal amount;
    final Currency currency;

    TipAdjustBuilder(String transactionIdentifier, BigDecimal amount, Currency currency) {
        this.transactionIdentifier = transactionIdentifier;
        this.amount = amount;
        this.currency = currency;
    }

    /**
     * Builds the transaction parameter
     */
    public TransactionParameters build() {
        return new DefaultTransactionParameters(this);
    }
}
