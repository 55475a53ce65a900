package io.mpos.transactions.parameters;

import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionWorkflowType;
import io.mpos.transactions.parameters.validation.ParametersValidationUtils;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import static io.mpos.transactions.TransactionWorkflowType.GIFT_CARD;

/**
 * Defines additional input parameters for a <code>Cashout</code> transaction.
 * Creates a new instance of {@link TransactionParameters} using the set input parameters on this builder.
 */
public class CashoutBuilder {

    /**
     * Type and workflow are final and fixed to CASHOUT and GIFT_CARD; no method changes them.
     */
    final TransactionType type;
    @NotNull final TransactionWorkflowType workflow;

    Map<String, String> metadata;
    String customIdentifier;
    String statementDescriptor;
    String subject;

    /**
     * Creates a new instance of CashoutBuilder.
     */
    CashoutBuilder() {
        this.type = TransactionType.CASHOUT;
        this.workflow = GIFT_CARD;
        // Metadata starts as an empty map, so build() gets a non-null map unless metadata()
        // replaces it.
        this.metadata = new HashMap<>();
    }

    /**
     * Sets an optional subject for this transaction.
     *
     * @param subject the subject for the desired transaction.
     * @return the builder.
     */
    public CashoutBuilder subject(String subject) {
        this.subject = subject;
        return this;
    }


    /**
     * Sets an optional custom identifier for this transaction.
     *
     * @param customIdentifier the custom identifier for the desired transaction.
     * @return the builder.
     */
    public CashoutBuilder customIdentifier(String customIdentifier) {
        // Validation runs before the assignment, so if the check throws, the previous identifier
        // stays in place.
        ParametersValidationUtils.assertValidCustomIdentifier(customIdentifier);
        this.customIdentifier = customIdentifier;
        return this;
    }

    /**
     * Sets an optional statement descriptor for this transaction.
     *
     * @param statementDescriptor the statement descriptor for the desired transaction.
     * @return the builder.
     * @deprecated statementDescriptor will be removed in future releases
     */
    @Deprecated(forRemoval = true)
    public CashoutBuilder statementDescriptor(String statementDescriptor) {
        this.statementDescriptor = statementDescriptor;
        return this;
    }

    /**
     * Sets optional metadata elements for this transaction.
     *
     * @param metadata the elements for this transaction metadata.
     * @return the builder.
     */
    public CashoutBuilder metadata(Map<String, String> metadata) {
        // The given map is stored as is, without a copy. Null replaces the empty default, and
        // later changes to the caller's map show up in the built parameters.
        this.metadata = metadata;
        return this;
    }

    /**
     * Creates a new instance of {@link TransactionParameters} using the set parameters on this builder.
     *
     * @return the resulting {@link TransactionParameters}.
     */
    public TransactionParameters build() {
        // No amount or currency is collected, so both stay null in the result.
        return new DefaultTransactionParameters(this);
    }

}
