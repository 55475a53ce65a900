package io.mpos.transactions.parameters;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.transactions.Currency;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionWorkflowType;
import io.mpos.transactions.parameters.validation.ParametersValidationUtils;

import java.math.BigDecimal;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import static io.mpos.transactions.TransactionType.CHARGE;
import static io.mpos.transactions.TransactionWorkflowType.POS;
import static io.mpos.transactions.parameters.WorkflowConfigurationKt.defaultWorkflowConfiguration;

/**
 * Defines additional input parameters for a <code>Charge</code> transaction.
 * Creates a new instance of {@link TransactionParameters} using the set input parameters on this builder.
 */
public class ChargeBuilder {

    /**
     * Type is final and always CHARGE.
     */
    final TransactionType type;
    BigDecimal amount;
    /**
     * Cashback stays null unless withCashback() is called.
     */
    BigDecimal cashbackAmount;
    Currency currency;
    boolean autoCapture;
    String subject;
    String customIdentifier;
    String statementDescriptor;
    BigDecimal applicationFee;
    BigDecimal includedTipAmount;
    /**
     * Unlike the gift-card builders, metadata has no empty default here. It stays null unless
     * metadata() is called.
     */
    Map<String, String> metadata;
    boolean tipAdjustable;
    /**
     * This is never null after construction: the constructor sets the POS default and both
     * workflow() overloads reject null.
     */
    @NotNull WorkflowConfiguration workflowConfiguration;
    PaymentDetailsScheme scheme;

    /**
     * These defaults apply to every charge: auto-capture on, tip adjustment off, POS workflow. The
     * public constructor chains here before setting amount and currency.
     */
    private ChargeBuilder() {
        this.autoCapture = true;
        this.tipAdjustable = false;
        this.type = CHARGE;
        this.workflowConfiguration = defaultWorkflowConfiguration(POS);
    }

    /**
     * Creates a new instance of ChargeBuilder.
     *
     * @param amount   the amount the transaction is supposed to be performed with.
     * @param currency the currency for the amount.
     */
    ChargeBuilder(BigDecimal amount, Currency currency) {
        // this() must stay first so the defaults are in place before amount and currency are set.
        this();
        this.amount = amount;
        this.currency = currency;
    }

    /**
     * Sets optional {@code autoCapture} transaction instruction parameter.
     *
     * @param autoCapture Enables or disables the auto-capture functionality.
     * @return the builder.
     */
    public ChargeBuilder autoCapture(boolean autoCapture) {
        this.autoCapture = autoCapture;
        return this;
    }

    /**
     * Sets an optional subject for this transaction.
     *
     * @param subject the subject for the desired transaction.
     * @return the builder.
     */
    public ChargeBuilder subject(String subject) {
        this.subject = subject;
        return this;
    }


    /**
     * Sets an optional custom identifier for this transaction.
     *
     * @param customIdentifier the custom identifier for the desired transaction.
     * @return the builder.
     */
    public ChargeBuilder customIdentifier(String customIdentifier) {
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
    public ChargeBuilder statementDescriptor(String statementDescriptor) {
        this.statementDescriptor = statementDescriptor;
        return this;
    }

    /**
     * Sets an optional application fee for this transaction.
     *
     * @param applicationFee the application fee for the desired transaction
     * @return the builder.
     * @deprecated applicationFee will be removed in the future releases.
     */
    @Deprecated(forRemoval = true)
    public ChargeBuilder applicationFee(BigDecimal applicationFee) {
        this.applicationFee = applicationFee;
        return this;
    }

    /**
     * Sets an optional included tip amount for this transaction.
     *
     * @param includedTipAmount the included tip amount for the desired transaction.
     * @return the builder.
     */
    public ChargeBuilder includedTipAmount(BigDecimal includedTipAmount) {
        this.includedTipAmount = includedTipAmount;
        return this;
    }

    /**
     * Sets optional metadata elements for this transaction.
     *
     * @param metadata the elements for this transaction metadata.
     * @return the builder.
     */
    public ChargeBuilder metadata(Map<String, String> metadata) {
        // The map is stored without a copy, so later changes by the caller reach the built
        // parameters.
        this.metadata = metadata;
        return this;
    }

    /**
     * Sets optional tipAdjustable transaction instruction parameter.
     *
     * @param tipAdjustable Enables or disables additional tip adjustment option for this transaction.
     * @return the builder.
     */
    public ChargeBuilder tipAdjustable(boolean tipAdjustable) {
        this.tipAdjustable = tipAdjustable;
        return this;
    }

    /**
     * Sets an optional cashback amount for this transaction.
     *
     * @param amount the cashback amount for the desired transaction.
     * @return the builder.
     */
    public ChargeBuilder withCashback(BigDecimal amount) {
        this.cashbackAmount = amount;
        return this;
    }

    /**
     * Defines the used workflow type. If none is specified, {@link TransactionWorkflowType#POS} is used.
     *
     * @param workflow the workflow type.
     * @throws MposRuntimeException if {@code workflow} is {@code null}.
     * @return the builder.
     */
    public ChargeBuilder workflow(@NotNull TransactionWorkflowType workflow) {
        // @NotNull is only an annotation and enforces nothing at runtime. This check keeps a null
        // from reaching defaultWorkflowConfiguration.
        if (workflow == null) {
            throw new MposRuntimeException(ErrorType.PARAMETER_INVALID, "'workflow' must not be null");
        }

        // This replaces the whole configuration with the default for the type. It discards any
        // configuration set earlier through the other overload, so the last workflow() call wins.
        this.workflowConfiguration = defaultWorkflowConfiguration(workflow);
        return this;
    }

    /**
     * Defines the used workflow configuration. If none is specified, {@link TransactionWorkflowType#POS} is used.
     *
     * @param configuration the workflow configuration.
     * @throws MposRuntimeException if {@code configuration} is {@code null}.
     * @return the builder.
     */
    public ChargeBuilder workflow(@NotNull WorkflowConfiguration configuration) {
        // This keeps the workflowConfiguration field non-null, which the builder relies on.
        if (configuration == null) {
            throw new MposRuntimeException(ErrorType.PARAMETER_INVALID, "'configuration' must not be null");
        }

        // The configuration is stored as given, not rebuilt from its workflow type.
        this.workflowConfiguration = configuration;
        return this;
    }

    /**
     * Sets the PaymentDetailsScheme for this transaction.
     *
     * @param scheme the PaymentDetailsScheme that should be used
     * @return the builder.
     */
    public ChargeBuilder scheme(PaymentDetailsScheme scheme) {
        this.scheme = scheme;
        return this;
    }
    /**
     * Creates a new instance of {@link TransactionParameters} using the set parameters on this builder.
     *
     * @return the resulting {@link TransactionParameters}.
     */
    public TransactionParameters build() {
        // The result takes this builder's metadata map by reference.
        return new DefaultTransactionParameters(this);
    }

}
