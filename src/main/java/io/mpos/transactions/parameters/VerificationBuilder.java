package io.mpos.transactions.parameters;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.transactions.Currency;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionWorkflowType;
import io.mpos.transactions.parameters.validation.ParametersValidationUtils;

import java.math.BigDecimal;
import java.util.Map;

/**
 * A transaction builder for verification.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class VerificationBuilder {
    // Set once in the constructor to VERIFICATION, and there is no setter.
    TransactionType type;
    BigDecimal amount;
    Currency currency;
    String customIdentifier;
    Map<String, String> metadata;
    // Starts as the default POS configuration. Both workflow overloads replace it whole, so the
    // last call wins.
    WorkflowConfiguration workflowConfiguration = WorkflowConfigurationKt.defaultWorkflowConfiguration(TransactionWorkflowType.POS);

    VerificationBuilder(Currency currency) {
        this.type = TransactionType.VERIFICATION;
        // The amount is always zero and has no setter, so only the currency comes from the caller.
        this.amount = BigDecimal.ZERO;
        this.currency = currency;
    }

    /**
     * @see TransactionParameters#getCustomIdentifier()
     */
    public VerificationBuilder customIdentifier(String customIdentifier) {
        ParametersValidationUtils.assertValidCustomIdentifier(customIdentifier);
        this.customIdentifier = customIdentifier;
        return this;
    }

    /**
     * @see TransactionParameters#getMetadata()
     */
    public VerificationBuilder metadata(Map<String, String> metadata) {
        this.metadata = metadata;
        return this;
    }

    /**
     * Set a pre-defined workflow type for the transaction.
     * <p>
     * Note that this method affects the {@link WorkflowConfiguration} parameter used for the transaction.
     * </p>
     *
     * @param workflow The workflow type to use
     * @see #workflow(WorkflowConfiguration)
     */
    public VerificationBuilder workflow(TransactionWorkflowType workflow) {
        // Rejecting null here keeps workflowConfiguration from ever being null.
        if (workflow == null) {
            throw new MposRuntimeException(ErrorType.PARAMETER_INVALID, "'workflow' must not be null");
        }
        // No separate workflow type field is kept. The type is held only inside this
        // configuration.
        this.workflowConfiguration = WorkflowConfigurationKt.defaultWorkflowConfiguration(workflow);
        return this;
    }

    /**
     * Set a custom workflow
     * <p>
     * Note that this method affects the {@link TransactionParameters#getWorkflow()}
     * parameter used for the transaction.
     * </p>
     *
     * @param configuration A custom workflow configuration
     * @see #workflow(TransactionWorkflowType)
     */
    public VerificationBuilder workflow(WorkflowConfiguration configuration) {
        if (configuration == null) {
            throw new MposRuntimeException(ErrorType.PARAMETER_INVALID, "'configuration' must not be null");
        }
        // Stored as given. A later workflow(TransactionWorkflowType) call replaces it with a
        // default configuration.
        this.workflowConfiguration = configuration;
        return this;
    }

    /**
     * Builds the transaction parameter
     */
    public TransactionParameters build() {
        return new DefaultTransactionParameters(this);
    }

}
