/*
 * Collects the parameters for refunding an existing transaction and passes itself to
 * DefaultTransactionParameters when build() is called. That constructor gets the builder itself,
 * and the fields are package-private. The type is always REFUND, and the transaction identifier is
 * fixed when the builder is constructed. Each setter returns the builder, so calls chain in any
 * order. Only customIdentifier and workflow check their input, and they do so when called rather
 * than at build().
 */
package io.mpos.transactions.parameters;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.transactions.Currency;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionWorkflowType;
import io.mpos.transactions.parameters.validation.ParametersValidationUtils;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;

/**
 * A transaction builder for the refund of an existing transaction.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class RefundBuilder {
    @NotNull
    final TransactionType type = TransactionType.REFUND;
    final String transactionIdentifier;
    // Amount and currency stay null unless amountAndCurrency() is called.
    BigDecimal amount;
    Currency currency;
    String subject;
    String customIdentifier;
    // Starts as POS, and workflow() rejects null, so the field never holds null.
    @NotNull
    TransactionWorkflowType workflow = TransactionWorkflowType.POS;

    // The constructor is package-private, so instances are created only by code in this package.
    RefundBuilder(String transactionIdentifier) {
        this.transactionIdentifier = transactionIdentifier;
    }

    /**
     * Sets the amount and currency to refund.
     */
    public RefundBuilder amountAndCurrency(BigDecimal amount, Currency currency) {
        this.amount = amount;
        this.currency = currency;
        return this;
    }

    /**
     * @see TransactionParameters#getSubject()
     */
    public RefundBuilder subject(String subject) {
        this.subject = subject;
        return this;
    }

    /**
     * @see TransactionParameters#getCustomIdentifier()
     */
    public RefundBuilder customIdentifier(String customIdentifier) {
        // The check runs before the assignment, so a rejected value leaves the earlier identifier
        // in place.
        ParametersValidationUtils.assertValidCustomIdentifier(customIdentifier);
        this.customIdentifier = customIdentifier;
        return this;
    }

    /**
     * @see TransactionParameters#getWorkflow()
     */
    public RefundBuilder workflow(@NotNull TransactionWorkflowType workflow) {
        // The @NotNull annotation does not block null at runtime, so this check throws
        // MposRuntimeException with PARAMETER_INVALID and keeps the current workflow.
        if (workflow == null) {
            throw new MposRuntimeException(ErrorType.PARAMETER_INVALID, "'workflow' must not be null");
        }
        this.workflow = workflow;
        return this;
    }

    /**
     * Builds the transaction parameter
     */
    public TransactionParameters build() {
        // Each call returns a new parameters object built from this builder.
        return new DefaultTransactionParameters(this);
    }
}
