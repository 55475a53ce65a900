/*
 * Collects the identifier of an existing transaction, and optionally an amount and currency, for
 * an incremental authorization. build then hands the builder itself to
 * DefaultTransactionParameters. The type is fixed, and the workflow defaults to POS.
 */
package io.mpos.transactions.parameters;

import io.mpos.transactions.Currency;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionWorkflowType;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;

/**
 * A transaction builder for the incremental authorization of an existing transaction.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class IncrementalAuthorizationBuilder {
    @NotNull
    final TransactionType type = TransactionType.INCREMENTAL_AUTHORIZATION;
    final String transactionIdentifier;
    // Amount and currency stay null when the one-argument constructor is used.
    BigDecimal amount;
    Currency currency;
    // Not final, so code in this package can change the workflow before build is called.
    @NotNull
    TransactionWorkflowType workflow = TransactionWorkflowType.POS;

    IncrementalAuthorizationBuilder(String transactionIdentifier) {
        this.transactionIdentifier = transactionIdentifier;
    }

    IncrementalAuthorizationBuilder(String transactionIdentifier, BigDecimal amount, Currency currency) {
        this(transactionIdentifier);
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
