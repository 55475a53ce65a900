/*
 * Collects the parameters of a refund that does not reference an earlier transaction. Amount and
 * currency come in through the package-private constructor, and optional values are set through
 * chained setters that each return this builder. build() passes the builder itself to
 * DefaultTransactionParameters. The type is fixed to REFUND and the workflow starts as POS. Only
 * the custom identifier and workflow setters check their input.
 */
package io.mpos.transactions.parameters;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.transactions.Currency;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionWorkflowType;
import io.mpos.transactions.parameters.validation.ParametersValidationUtils;

import java.math.BigDecimal;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * A transaction builder for the refund workflow.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class StandaloneRefundBuilder {
    @NotNull
    final TransactionType type = TransactionType.REFUND;
    BigDecimal amount;
    Currency currency;
    String subject;
    String customIdentifier;
    String statementDescriptor;
    BigDecimal applicationFee;
    Map<String, String> metadata;
    @NotNull
    TransactionWorkflowType workflow = TransactionWorkflowType.POS;

    // Closes off the no-argument form, so a builder can only be created with an amount and a
    // currency.
    private StandaloneRefundBuilder() {
    }

    StandaloneRefundBuilder(BigDecimal amount, Currency currency) {
        this.amount = amount;
        this.currency = currency;
    }

    /**
     * @see TransactionParameters#getSubject()
     */
    public StandaloneRefundBuilder subject(String subject) {
        this.subject = subject;
        return this;
    }

    /**
     * @see TransactionParameters#getCustomIdentifier()
     */
    public StandaloneRefundBuilder customIdentifier(String customIdentifier) {
        // Validation runs before the assignment, so an invalid identifier throws and leaves the
        // earlier value unchanged, while null passes and clears it.
        ParametersValidationUtils.assertValidCustomIdentifier(customIdentifier);
        this.customIdentifier = customIdentifier;
        return this;
    }

    /**
     * Sets the statement descriptor.
     *
     * @deprecated scheduled for removal
     */
    @Deprecated(forRemoval = true)
    public StandaloneRefundBuilder statementDescriptor(String statementDescriptor) {
        this.statementDescriptor = statementDescriptor;
        return this;
    }

    /**
     * Sets the application fee.
     *
     * @deprecated scheduled for removal
     */
    @Deprecated(forRemoval = true)
    public StandaloneRefundBuilder applicationFee(BigDecimal applicationFee) {
        this.applicationFee = applicationFee;
        return this;
    }

    /**
     * @see TransactionParameters#getMetadata()
     */
    public StandaloneRefundBuilder metadata(Map<String, String> metadata) {
        this.metadata = metadata;
        return this;
    }

    /**
     * @see TransactionParameters#getWorkflow()
     */
    public StandaloneRefundBuilder workflow(@NotNull TransactionWorkflowType workflow) {
        // The NotNull annotation does not stop a null argument at runtime, so this check keeps the
        // field's non-null invariant that starts from the POS default.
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
        // Each call creates a new parameters object from the builder's fields as they are at that
        // moment.
        return new DefaultTransactionParameters(this);
    }

}
