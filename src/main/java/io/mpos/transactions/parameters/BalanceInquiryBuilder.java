package io.mpos.transactions.parameters;

import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionWorkflowType;
import io.mpos.transactions.parameters.validation.ParametersValidationUtils;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import static io.mpos.transactions.TransactionWorkflowType.GIFT_CARD;

/**
 * Defines additional input parameters for a <code>BalanceInquiry</code> transaction.
 * Creates a new instance of {@link TransactionParameters} using the set input parameters on this builder.
 */
public class BalanceInquiryBuilder {

    TransactionType type;
    /**
     * Workflow is final and always GIFT_CARD; this builder has no way to change it.
     */
    @NotNull final TransactionWorkflowType workflow;
    Map<String, String> metadata;
    String customIdentifier;
    String statementDescriptor;
    String subject;

    /**
     * Creates a new instance of BalanceInquiryBuilder.
     */
    BalanceInquiryBuilder() {
        this.workflow = GIFT_CARD;
        this.type = TransactionType.BALANCE_INQUIRY;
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
    public BalanceInquiryBuilder subject(String subject) {
        this.subject = subject;
        return this;
    }


    /**
     * Sets an optional custom identifier for this transaction.
     *
     * @param customIdentifier the custom identifier for the desired transaction.
     * @return the builder.
     */
    public BalanceInquiryBuilder customIdentifier(String customIdentifier) {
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
     * @deprecated statementDescriptor will be removed in the future releases
     */
    @Deprecated(forRemoval = true)
    public BalanceInquiryBuilder statementDescriptor(String statementDescriptor) {
        this.statementDescriptor = statementDescriptor;
        return this;
    }

    /**
     * Sets optional metadata elements for this transaction.
     *
     * @param metadata the elements for this transaction metadata.
     * @return the builder.
     */
    public BalanceInquiryBuilder metadata(Map<String, String> metadata) {
        // The given map is stored as is, without a copy. Passing null replaces the empty default
        // with null, and later changes the caller makes to the map show up in the built
        // parameters.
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
