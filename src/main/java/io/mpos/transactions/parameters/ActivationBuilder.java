package io.mpos.transactions.parameters;

import io.mpos.transactions.Currency;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionWorkflowType;
import io.mpos.transactions.parameters.validation.ParametersValidationUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import static io.mpos.transactions.TransactionType.ACTIVATION;
import static io.mpos.transactions.TransactionWorkflowType.GIFT_CARD;

/**
 * Defines additional input parameters for a <code>Activation</code> transaction.
 * Creates a new instance of {@link TransactionParameters} using the set input parameters on this builder.
 */
public class ActivationBuilder {

    TransactionType type;
    BigDecimal amount;
    Currency currency;
    @NotNull TransactionWorkflowType workflow;
    Map<String, String> metadata;
    String customIdentifier;
    String statementDescriptor;
    String subject;

    /**
     * Only the package-private constructor sets workflow, type and metadata; this one leaves them
     * null.
     */
    private ActivationBuilder() {
    }

    /**
     * Creates a new instance of ActivationBuilder.
     *
     * @param amount   the amount the transaction is supposed to be performed with.
     * @param currency the currency for the amount.
     */
    ActivationBuilder(BigDecimal amount, Currency currency) {
        this.amount = amount;
        this.currency = currency;
        this.workflow = GIFT_CARD;
        this.type = ACTIVATION;
        // Metadata starts as an empty map, so build() gets a non-null map even if metadata() is
        // never called.
        this.metadata = new HashMap<>();
    }

    /**
     * Sets an optional subject for this transaction.
     *
     * @param subject the subject for the desired transaction.
     * @return the builder.
     */
    public ActivationBuilder subject(String subject) {
        this.subject = subject;
        return this;
    }


    /**
     * Sets an optional custom identifier for this transaction.
     *
     * @param customIdentifier the custom identifier for the desired transaction.
     * @return the builder.
     */
    public ActivationBuilder customIdentifier(String customIdentifier) {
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
     * @deprecated statementDescriptor will be removed in a future release
     */
    @Deprecated(forRemoval = true)
    public ActivationBuilder statementDescriptor(String statementDescriptor) {
        this.statementDescriptor = statementDescriptor;
        return this;
    }

    /**
     * Sets optional metadata elements for this transaction.
     *
     * @param maps the elements for this transaction metadata.
     * @return the builder.
     */
    public ActivationBuilder metadata(Map<String, String>... maps) {
        // An explicit null array leaves the current metadata unchanged.
        if (maps == null) {
            return this;
        }
        // The maps are merged in argument order into a fresh map that replaces earlier metadata
        // instead of adding to it. On a duplicate key the later map wins: {a=1} then {a=2} gives
        // {a=2}. Calling with no arguments clears the metadata to an empty map.
        Map<String, String> newMap = new HashMap<>();
        for (Map<String, String> map : maps) {
            newMap.putAll(map);
        }
        this.metadata = newMap;
        return this;
    }

    /**
     * Creates a new instance of {@link TransactionParameters} using the set parameters on this builder.
     *
     * @return the resulting {@link TransactionParameters}.
     */
    public TransactionParameters build() {
        // The built parameters hold this builder's metadata map itself, not a copy.
        return new DefaultTransactionParameters(this);
    }

}
