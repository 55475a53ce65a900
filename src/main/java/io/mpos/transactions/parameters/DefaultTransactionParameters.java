/*
 * Holds the input parameters of one transaction and serves them back through the
 * TransactionParameters getters. Each package-private constructor takes one builder kind, stamps a
 * fixed parametersType and copies only the fields that builder carries; every other field stays
 * null or false. A public constructor copies any TransactionParameters field by field and
 * duplicates its metadata map. Setters let callers change values after construction, and
 * setWorkflow swaps in the default configuration for a workflow type. equals, hashCode and
 * getWorkflow dereference workflowConfiguration directly, so it has to be set; every builder
 * constructor assigns it.
 */
package io.mpos.transactions.parameters;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.transactions.Currency;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionWorkflowType;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

import static io.mpos.transactions.TransactionWorkflowType.POS;
import static io.mpos.transactions.parameters.TransactionParameters.Type.ACTIVATION;
import static io.mpos.transactions.parameters.TransactionParameters.Type.BALANCE_INQUIRY;
import static io.mpos.transactions.parameters.TransactionParameters.Type.CAPTURE;
import static io.mpos.transactions.parameters.TransactionParameters.Type.CASHOUT;
import static io.mpos.transactions.parameters.TransactionParameters.Type.CHARGE;
import static io.mpos.transactions.parameters.TransactionParameters.Type.INCREMENTAL_AUTHORIZATION;
import static io.mpos.transactions.parameters.TransactionParameters.Type.REFUND;
import static io.mpos.transactions.parameters.TransactionParameters.Type.TIP_ADJUST;
import static io.mpos.transactions.parameters.WorkflowConfigurationKt.defaultWorkflowConfiguration;

/**
 * Contains the input parameters for a transaction.
 */
public class DefaultTransactionParameters implements TransactionParameters {

    /**
     * Records which builder path produced the object (CHARGE, REFUND, CAPTURE and so on),
     * separately from the TransactionType in type; both refund builders map to REFUND here.
     */
    protected TransactionParameters.Type parametersType;
    protected BigDecimal amount;
    protected BigDecimal cashbackAmount;
    protected Currency currency;
    /**
     * Stays null for the Capture and TipAdjust paths, whose constructors never assign it.
     */
    protected TransactionType type;
    /**
     * Forced to true by the Refund, StandaloneRefund, Capture and TipAdjust paths and false by
     * IncrementalAuthorization; Charge takes the builder's value, which defaults to true, and the
     * remaining paths leave Java's default false.
     */
    protected boolean autoCapture;
    protected String subject;
    protected String customIdentifier;
    /**
     * Set only by the Refund, Capture, TipAdjust and IncrementalAuthorization paths, from
     * builder.transactionIdentifier, or by the copy constructor and its setter; the Charge path
     * assigns null explicitly.
     */
    protected String referencedTransactionIdentifier;
    protected String statementDescriptor;
    protected BigDecimal applicationFee;
    protected BigDecimal includedTipAmount;
    /**
     * Builder paths store the builder's map reference itself, so later changes to that map show
     * here; only the copy constructor makes a separate HashMap.
     */
    protected Map<String, String> metadata;
    protected boolean tipAdjustable;
    /**
     * Not null for every builder path; only the protected no-argument constructor leaves it unset.
     */
    @NotNull protected WorkflowConfiguration workflowConfiguration;
    protected PaymentDetailsScheme scheme;


    /**
     * Leaves all fields at their defaults, including a null workflowConfiguration, so a subclass
     * using it must assign workflowConfiguration before equals, hashCode or getWorkflow runs.
     */
    protected DefaultTransactionParameters() {
    }

    /**
     * Creates a new instance by a TransactionParameters, which contains all
     * values of the specified instance.
     *
     * @param originalParameters the original parameters.
     */
    public DefaultTransactionParameters(TransactionParameters originalParameters) {
        super();
        // Strings, BigDecimals and the configuration are taken over as the same references, while
        // the metadata map alone is duplicated below.
        this.type = originalParameters.getType();

        this.parametersType = originalParameters.getParametersType();
        this.autoCapture = originalParameters.isAutoCapture();

        this.amount = originalParameters.getAmount();
        this.cashbackAmount = originalParameters.getCashbackAmount();
        this.currency = originalParameters.getCurrency();

        this.subject = originalParameters.getSubject();
        this.customIdentifier = originalParameters.getCustomIdentifier();
        this.referencedTransactionIdentifier = originalParameters.getReferencedTransactionIdentifier();
        this.statementDescriptor = originalParameters.getStatementDescriptor();
        this.applicationFee = originalParameters.getApplicationFee();
        this.includedTipAmount = originalParameters.getIncludedTipAmount();
        this.tipAdjustable = originalParameters.isTipAdjustable();

        this.workflowConfiguration = originalParameters.getWorkflowConfiguration();
        this.scheme = originalParameters.getScheme();

        // The null check keeps metadata null when the source has none; new HashMap<>(null) would
        // throw a NullPointerException instead.
        if (originalParameters.getMetadata() != null) {
            // copy of metadata, so the original map is not shared
            this.metadata = new HashMap<>(originalParameters.getMetadata());
        }
    }

    /**
     * Creates a new instance from a ChargeBuilder as input.
     *
     * @param builder the builder
     */
    DefaultTransactionParameters(ChargeBuilder builder) {
        // ChargeBuilder always supplies type CHARGE and a POS workflow configuration unless
        // changed, and its workflow setters reject null, so workflowConfiguration is never null on
        // this path.
        parametersType = CHARGE;
        type = builder.type;

        autoCapture = builder.autoCapture;

        amount = builder.amount;
        cashbackAmount = builder.cashbackAmount;
        currency = builder.currency;

        subject = builder.subject;
        customIdentifier = builder.customIdentifier;
        statementDescriptor = builder.statementDescriptor;
        applicationFee = builder.applicationFee;
        includedTipAmount = builder.includedTipAmount;
        // ChargeBuilder never initialises its map, so this is null unless metadata(...) was called
        // with a map.
        metadata = builder.metadata;
        tipAdjustable = builder.tipAdjustable;
        workflowConfiguration = builder.workflowConfiguration;
        scheme = builder.scheme;

        // A charge starts fresh rather than pointing at an earlier transaction, so the reference
        // is cleared.
        referencedTransactionIdentifier = null;
    }

    /**
     * Creates a new instance from a RefundBuilder as input.
     *
     * @param builder the builder
     */
    DefaultTransactionParameters(RefundBuilder builder) {
        // Only amount, currency, subject, custom identifier, workflow and the referenced
        // identifier are copied; statement descriptor, metadata, fee and tip fields stay null.
        parametersType = REFUND;
        autoCapture = true;
        type = builder.type;

        amount = builder.amount;
        currency = builder.currency;

        subject = builder.subject;
        customIdentifier = builder.customIdentifier;
        // The builder holds only a workflow type, which is expanded here into that type's default
        // configuration.
        workflowConfiguration = defaultWorkflowConfiguration(builder.workflow);

        referencedTransactionIdentifier = builder.transactionIdentifier;
    }

    /**
     * Creates a new instance from a ActivationBuilder as input.
     *
     * @param builder the builder
     */
    DefaultTransactionParameters(ActivationBuilder builder) {
        // ActivationBuilder supplies type ACTIVATION and workflow GIFT_CARD, and its metadata(...)
        // builds a fresh map, so the map stored here belongs to that builder alone; autoCapture
        // stays false.
        parametersType = ACTIVATION;
        amount = builder.amount;
        currency = builder.currency;
        workflowConfiguration = defaultWorkflowConfiguration(builder.workflow);
        type = builder.type;
        metadata = builder.metadata;
        subject = builder.subject;
        customIdentifier = builder.customIdentifier;
        statementDescriptor = builder.statementDescriptor;
    }

    /**
     * Creates a new instance from a BalanceInquiryBuilder as input.
     *
     * @param builder the builder
     */
    DefaultTransactionParameters(BalanceInquiryBuilder builder) {
        // A balance inquiry carries no amount or currency, so both stay null; workflow comes from
        // the builder as GIFT_CARD.
        parametersType = BALANCE_INQUIRY;
        workflowConfiguration = defaultWorkflowConfiguration(builder.workflow);

        type = builder.type;
        metadata = builder.metadata;
        subject = builder.subject;
        customIdentifier = builder.customIdentifier;
        statementDescriptor = builder.statementDescriptor;
    }

    /**
     * Creates a new instance from a CashoutBuilder as input.
     *
     * @param builder the builder
     */
    DefaultTransactionParameters(CashoutBuilder builder) {
        // Like the balance inquiry path, amount and currency stay null and the workflow type
        // GIFT_CARD is expanded to its default configuration.
        parametersType = CASHOUT;
        workflowConfiguration = defaultWorkflowConfiguration(builder.workflow);
        type = builder.type;
        metadata = builder.metadata;
        subject = builder.subject;
        customIdentifier = builder.customIdentifier;

        statementDescriptor = builder.statementDescriptor;
    }


    /**
     * Creates a new instance from a StandaloneRefundBuilder as input.
     *
     * @param builder the builder
     */
    DefaultTransactionParameters(StandaloneRefundBuilder builder) {
        // Unlike the RefundBuilder path, this copies statement descriptor, application fee and
        // metadata but sets no referenced transaction identifier, leaving it null.
        parametersType = REFUND;
        autoCapture = true;
        type = builder.type;
        amount = builder.amount;
        currency = builder.currency;
        subject = builder.subject;
        customIdentifier = builder.customIdentifier;
        statementDescriptor = builder.statementDescriptor;
        applicationFee = builder.applicationFee;
        metadata = builder.metadata;
        workflowConfiguration = defaultWorkflowConfiguration(builder.workflow);
    }

    /**
     * Creates a new instance from a CaptureBuilder as input.
     *
     * @param builder the builder
     */
    DefaultTransactionParameters(CaptureBuilder builder) {
        // Capture takes no workflow from its builder and is pinned to the POS default; type is
        // left null.
        parametersType = CAPTURE;
        autoCapture = true;
        referencedTransactionIdentifier = builder.transactionIdentifier;

        amount = builder.amount;
        currency = builder.currency;
        workflowConfiguration = defaultWorkflowConfiguration(POS);
    }

    /**
     * Creates a new instance from a TipAdjustBuilder as input.
     *
     * @param builder the builder
     */
    DefaultTransactionParameters(TipAdjustBuilder builder) {
        // Mirrors the capture path with TIP_ADJUST, a pinned POS workflow and a null type.
        parametersType = TIP_ADJUST;
        autoCapture = true;
        referencedTransactionIdentifier = builder.transactionIdentifier;

        amount = builder.amount;
        currency = builder.currency;
        workflowConfiguration = defaultWorkflowConfiguration(POS);
    }

    /**
     * Creates a new instance from a VerificationBuilder as input.
     *
     * @param builder the builder
     */
    DefaultTransactionParameters(VerificationBuilder builder) {
        // The builder's configuration is stored as given instead of being derived from a workflow
        // type, so a custom configuration survives; autoCapture stays false.
        parametersType = Type.VERIFICATION;
        type = builder.type;

        amount = builder.amount;
        currency = builder.currency;
        customIdentifier = builder.customIdentifier;
        metadata = builder.metadata;
        workflowConfiguration = builder.workflowConfiguration;
    }

    /**
     * Creates a new instance from a IncrementalAuthorizationBuilder as input.
     *
     * @param builder the builder
     */
    DefaultTransactionParameters(IncrementalAuthorizationBuilder builder) {
        // Incremental authorisation explicitly disables auto-capture, whatever the builder holds.
        this.parametersType = INCREMENTAL_AUTHORIZATION;
        this.autoCapture = false;
        this.type = builder.type;


        this.amount = builder.amount;
        this.currency = builder.currency;

        this.workflowConfiguration = defaultWorkflowConfiguration(builder.workflow);
        this.referencedTransactionIdentifier = builder.transactionIdentifier;
    }

    public Type getParametersType() {
        return parametersType;
    }

    @Override
    public BigDecimal getAmount() {
        return amount;
    }

    @Override
    public Currency getCurrency() {
        return currency;
    }

    @Override
    public TransactionType getType() {
        return type;
    }

    @Override
    public boolean isAutoCapture() {
        return autoCapture;
    }

    @Override
    public String getSubject() {
        return subject;
    }

    @Override
    public String getCustomIdentifier() {
        return customIdentifier;
    }

    @Override
    public String getReferencedTransactionIdentifier() {
        return referencedTransactionIdentifier;
    }

    @Override
    public String getStatementDescriptor() {
        return statementDescriptor;
    }

    @Override
    public BigDecimal getApplicationFee() {
        return applicationFee;
    }

    @Override
    public BigDecimal getIncludedTipAmount() {
        return includedTipAmount;
    }

    @Override
    public Map<String, String> getMetadata() {
        // Returns the stored map itself, so a caller's changes to it alter this object and its
        // equals and hashCode results.
        return metadata;
    }

    @Override
    public BigDecimal getCashbackAmount() {
        return cashbackAmount;
    }

    @Override
    public boolean isTipAdjustable() {
        return tipAdjustable;
    }

    /**
     * @return the transaction workflow.
     */
    @NotNull
    public TransactionWorkflowType getWorkflow() {
        // Derived from the configuration rather than stored, so it changes only when the
        // configuration is replaced.
        return workflowConfiguration.getWorkflowType();
    }

    /**
     * @return the transaction workflow configuration
     */
    @NotNull
    public WorkflowConfiguration getWorkflowConfiguration() {
        return workflowConfiguration;
    }

    public PaymentDetailsScheme getScheme() {
        return scheme;
    }


    public void setParametersType(Type parametersType) {
        this.parametersType = parametersType;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public void setType(TransactionType type) {
        this.type = type;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setCustomIdentifier(String customIdentifier) {
        this.customIdentifier = customIdentifier;
    }

    public void setReferencedTransactionIdentifier(String referencedTransactionIdentifier) {
        this.referencedTransactionIdentifier = referencedTransactionIdentifier;
    }

    public void setStatementDescriptor(String statementDescriptor) {
        this.statementDescriptor = statementDescriptor;
    }

    public void setApplicationFee(BigDecimal applicationFee) {
        this.applicationFee = applicationFee;
    }

    public void setIncludedTipAmount(BigDecimal includedTipAmount) {
        this.includedTipAmount = includedTipAmount;
    }

    public void setMetadata(Map<String, String> metadata) {
        this.metadata = metadata;
    }

    public void setCashbackAmount(BigDecimal cashbackAmount) {
        this.cashbackAmount = cashbackAmount;
    }

    /**
     * Replaces the whole configuration with the default for the given type, discarding any custom
     * configuration set earlier through ChargeBuilder or VerificationBuilder.
     */
    public void setWorkflow(@NotNull TransactionWorkflowType workflow) {
        if (workflow == null) {
            throw new MposRuntimeException(ErrorType.PARAMETER_INVALID, "'workflow' must not be null");
        }
        this.workflowConfiguration = defaultWorkflowConfiguration(workflow);
    }

    public void setScheme(PaymentDetailsScheme scheme) {
        this.scheme = scheme;
    }

    @Override
    public String toString() {
        return "DefaultTransactionParameters{" +
               "parametersType=" + parametersType +
               ", amount=" + amount +
               ", cashbackAmount=" + cashbackAmount +
               ", currency=" + currency +
               ", type=" + type +
               ", autoCapture=" + autoCapture +
               ", subject='" + subject + '\'' +
               ", customIdentifier='" + customIdentifier + '\'' +
               ", referencedTransactionIdentifier='" + referencedTransactionIdentifier + '\'' +
               ", statementDescriptor='" + statementDescriptor + '\'' +
               ", applicationFee=" + applicationFee +
               ", includedTipAmount=" + includedTipAmount +
               ", metadata=" + metadata +
               ", tipAdjustable=" + tipAdjustable +
               ", workflowConfiguration=" + workflowConfiguration +
               ", scheme=" + scheme +
               '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The instanceof test lets a subclass instance compare equal to a plain instance when all
        // fields match.
        if (!(o instanceof DefaultTransactionParameters)) return false;
        DefaultTransactionParameters that = (DefaultTransactionParameters) o;
        // currency, type and scheme are compared by reference with ==, the other objects through
        // equals; workflowConfiguration is dereferenced without a null guard, and metadata
        // compares by map content.
        return autoCapture == that.autoCapture &&
               tipAdjustable == that.tipAdjustable &&
               parametersType == that.parametersType &&
               Objects.equals(amount, that.amount) &&
               Objects.equals(cashbackAmount, that.cashbackAmount) &&
               currency == that.currency &&
               type == that.type &&
               Objects.equals(subject, that.subject) &&
               Objects.equals(customIdentifier, that.customIdentifier) &&
               Objects.equals(referencedTransactionIdentifier, that.referencedTransactionIdentifier) &&
               Objects.equals(statementDescriptor, that.statementDescriptor) &&
               Objects.equals(applicationFee, that.applicationFee) &&
               Objects.equals(includedTipAmount, that.includedTipAmount) &&
               Objects.equals(metadata, that.metadata) &&
               workflowConfiguration.equals(that.workflowConfiguration) &&
               scheme == that.scheme;
    }

    @Override
    public int hashCode() {
        // Folds the same fields equals checks, in field order, multiplying the running value by 31
        // before adding each part and counting null as 0; for example, with parametersType and
        // amount null the result stays 0 through those steps.
        int result = parametersType != null ? parametersType.hashCode() : 0;
        result = 31 * result + (amount != null ? amount.hashCode() : 0);
        result = 31 * result + (cashbackAmount != null ? cashbackAmount.hashCode() : 0);
        result = 31 * result + (currency != null ? currency.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        // Booleans add 1 for true and 0 for false, so with all earlier fields null and autoCapture
        // true the running value becomes 31*0+1 = 1.
        result = 31 * result + (autoCapture ? 1 : 0);
        result = 31 * result + (subject != null ? subject.hashCode() : 0);
        result = 31 * result + (customIdentifier != null ? customIdentifier.hashCode() : 0);
        result = 31 * result + (referencedTransactionIdentifier != null ? referencedTransactionIdentifier.hashCode() : 0);
        result = 31 * result + (statementDescriptor != null ? statementDescriptor.hashCode() : 0);
        result = 31 * result + (applicationFee != null ? applicationFee.hashCode() : 0);
        result = 31 * result + (includedTipAmount != null ? includedTipAmount.hashCode() : 0);
        result = 31 * result + (metadata != null ? metadata.hashCode() : 0);
        result = 31 * result + (tipAdjustable ? 1 : 0);
        // Unguarded like the matching check in equals, so a null configuration throws a
        // NullPointerException here.
        result = 31 * result + workflowConfiguration.hashCode();
        result = 31 * result + (scheme != null ? scheme.hashCode() : 0);
        return result;
    }
}
