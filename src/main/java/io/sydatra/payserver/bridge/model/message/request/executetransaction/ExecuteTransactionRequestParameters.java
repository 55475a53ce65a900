/*
 * Carries the settings of an execute-transaction request as a mutable bean and converts them to
 * and from the payment SDK's TransactionParameters. The static factory copies fields out of SDK
 * parameters, choosing which ones by transaction type and workflow. asSdkTransactionParameters
 * rebuilds SDK parameters with the matching typed builder. Both directions handle the
 * auto-capture, tip and application-fee settings of a charge only when the workflow is null or
 * POS. The type field picks the branch in each direction.
 */
package io.sydatra.payserver.bridge.model.message.request.executetransaction;

import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.transactions.Currency;
import io.mpos.transactions.TransactionWorkflowType;
import io.mpos.transactions.parameters.ActivationBuilder;
import io.mpos.transactions.parameters.BalanceInquiryBuilder;
import io.mpos.transactions.parameters.CashoutBuilder;
import io.mpos.transactions.parameters.ChargeBuilder;
import io.mpos.transactions.parameters.StandaloneRefundBuilder;
import io.mpos.transactions.parameters.TransactionParameters;

import java.math.BigDecimal;
import java.util.Map;

import javax.validation.constraints.NotNull;

public class ExecuteTransactionRequestParameters {

    /**
     * Selects the builder branch in asSdkTransactionParameters, and a switch on a null type throws
     * NullPointerException, so validation has to reject a missing type before conversion runs.
     */
    @NotNull
    private TransactionParameters.Type type;
    private BigDecimal amount;
    private Currency currency;
    /**
     * Boxed types here and on tipAdjustable let null mean the setting was not given, and in that
     * case the charge builder keeps its own default.
     */
    private Boolean autoCapture;
    private String subject;
    private String customIdentifier;
    private String statementDescriptor;
    private BigDecimal applicationFee;
    private BigDecimal includedTipAmount;
    /**
     * Reaches the charge, activation, balance inquiry and cashout builders only when non-null,
     * while the refund builder receives it even when null.
     */
    private Map<String, String> metadata;
    private Boolean tipAdjustable;
    private TransactionWorkflowType workflow;
    private PaymentDetailsScheme scheme;

    /**
     * Accepts only CHARGE, REFUND, ACTIVATION, BALANCE_INQUIRY and CASHOUT, and throws
     * IllegalArgumentException for any other type. Fields not copied for a type stay null. For
     * example, a CHARGE with workflow POS gets the nine common fields plus auto-capture, tip
     * amount, tip adjustability and fee, while the same charge under any other workflow gets only
     * the nine common fields.
     */
    public static ExecuteTransactionRequestParameters createExecuteTransactionRequestParametersFromTransactionParameters(TransactionParameters transactionParameters) {
        ExecuteTransactionRequestParameters executeTransactionRequestParameters = new ExecuteTransactionRequestParameters();
        switch (transactionParameters.getParametersType()) {
            case CHARGE:
                executeTransactionRequestParameters.setCommonTransactionParameters(transactionParameters);
                // A null workflow is treated like POS, so these four charge-only settings are
                // copied in both cases.
                if (transactionParameters.getWorkflow() == null || transactionParameters.getWorkflow().equals(TransactionWorkflowType.POS)) {
                    executeTransactionRequestParameters.setAutoCapture(transactionParameters.isAutoCapture());
                    executeTransactionRequestParameters.setIncludedTipAmount(transactionParameters.getIncludedTipAmount());
                    executeTransactionRequestParameters.setTipAdjustable(transactionParameters.isTipAdjustable());
                    executeTransactionRequestParameters.setApplicationFee(transactionParameters.getApplicationFee());
                }
                break;
            // No break follows this case: after the fee is copied, a refund falls through to the
            // shared branch below to copy the common fields. The order does not matter because the
            // common copy never touches applicationFee.
            case REFUND:
                if (transactionParameters.getWorkflow() == null || transactionParameters.getWorkflow().equals(TransactionWorkflowType.POS)) {
                    executeTransactionRequestParameters.setApplicationFee(transactionParameters.getApplicationFee());
                }
            case ACTIVATION:
            case BALANCE_INQUIRY:
            case CASHOUT:
                executeTransactionRequestParameters.setCommonTransactionParameters(transactionParameters);
                break;
            default:
                throw new IllegalArgumentException("Execute transaction request can only be created with CHARGE, REFUND, ACTIVATION, BALANCE_INQUIRY or CASHOUT transaction parameters.");
        }
        return executeTransactionRequestParameters;
    }

    /**
     * Only code inside this class can call the constructor, so the factory is the public way to
     * build an instance from SDK parameters.
     */
    private ExecuteTransactionRequestParameters() {
    }

    /**
     * Rebuilds SDK parameters from the current field values. VERIFICATION is accepted here even
     * though the factory throws for it, and it uses only the currency. Any type not listed throws
     * IllegalArgumentException.
     */
    public TransactionParameters asSdkTransactionParameters() {
        switch (type) {
            case CHARGE:
                ChargeBuilder chargeBuilder = new TransactionParameters.Builder().charge(amount, currency);
                // Workflow and scheme are applied only when set, so otherwise the builder keeps
                // what it was created with.
                if (workflow != null) {
                    chargeBuilder.workflow(workflow);
                }
                if (scheme != null) {
                    chargeBuilder.scheme(scheme);
                }
                // Matches the factory: the four POS-only settings are applied under a null or POS
                // workflow, and each one is skipped when null.
                if (workflow == null || workflow.equals(TransactionWorkflowType.POS)) {
                    if (autoCapture != null) {
                        chargeBuilder.autoCapture(autoCapture);
                    }
                    if (tipAdjustable != null) {
                        chargeBuilder.tipAdjustable(tipAdjustable);
                    }
                    if (applicationFee != null) {
                        chargeBuilder.applicationFee(applicationFee);
                    }
                    if (includedTipAmount != null) {
                        chargeBuilder.includedTipAmount(includedTipAmount);
                    }
                }
                if (metadata != null) {
                    chargeBuilder.metadata(metadata);
                }
                // Identifier, subject and descriptor are passed even when null, unlike the
                // optional settings above.
                return chargeBuilder.customIdentifier(customIdentifier).subject(subject).statementDescriptor(statementDescriptor).build();
            case REFUND:
                StandaloneRefundBuilder standaloneRefundBuilder = new TransactionParameters.Builder().refund(amount, currency);
                if (workflow != null) {
                    standaloneRefundBuilder.workflow(workflow);
                }
                // Unlike the charge branch, this passes application fee and metadata to the refund
                // builder as they are, including null, and sends the fee whatever the workflow is.
                return standaloneRefundBuilder
                        .customIdentifier(customIdentifier)
                        .subject(subject)
                        .statementDescriptor(statementDescriptor)
                        .applicationFee(applicationFee)
                        .metadata(metadata)
                        .build();
            case ACTIVATION:
                ActivationBuilder activationBuilder =
                        new TransactionParameters.Builder().activation(amount, currency).statementDescriptor(statementDescriptor).subject(subject).customIdentifier(customIdentifier);
                if (metadata != null) {
                    activationBuilder.metadata(metadata);
                }
                return activationBuilder.build();
            // Balance inquiry and cashout take no amount or currency, so those fields are ignored
            // for these types.
            case BALANCE_INQUIRY:
                BalanceInquiryBuilder balanceInquiryBuilder = new TransactionParameters.Builder().balanceInquiry().statementDescriptor(statementDescriptor).subject(subject).customIdentifier(customIdentifier);
                if (metadata != null) {
                    balanceInquiryBuilder.metadata(metadata);
                }
                return balanceInquiryBuilder.build();
            case CASHOUT:
                CashoutBuilder cashoutBuilder =
                        new TransactionParameters.Builder().cashout().statementDescriptor(statementDescriptor).subject(subject).customIdentifier(customIdentifier);
                if (metadata != null) {
                    cashoutBuilder.metadata(metadata);
                }
                return cashoutBuilder.build();
            case VERIFICATION:
                // Only the currency reaches the verification builder, and amount, subject and
                // metadata are not used.
                return new TransactionParameters.Builder().verification(currency).build();
            default:
                throw new IllegalArgumentException("Cannot create transaction parameters for SDK for execute transaction request of type " + type);
        }
    }

    public TransactionParameters.Type getType() {
        return type;
    }

    public void setType(TransactionParameters.Type type) {
        this.type = type;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public Currency getCurrency() {
        return currency;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public Boolean getAutoCapture() {
        return autoCapture;
    }

    public void setAutoCapture(Boolean autoCapture) {
        this.autoCapture = autoCapture;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getCustomIdentifier() {
        return customIdentifier;
    }

    public void setCustomIdentifier(String customIdentifier) {
        this.customIdentifier = customIdentifier;
    }

    public String getStatementDescriptor() {
        return statementDescriptor;
    }

    public void setStatementDescriptor(String statementDescriptor) {
        this.statementDescriptor = statementDescriptor;
    }

    public BigDecimal getApplicationFee() {
        return applicationFee;
    }

    public void setApplicationFee(BigDecimal applicationFee) {
        this.applicationFee = applicationFee;
    }

    public BigDecimal getIncludedTipAmount() {
        return includedTipAmount;
    }

    public void setIncludedTipAmount(BigDecimal includedTipAmount) {
        this.includedTipAmount = includedTipAmount;
    }

    public Map<String, String> getMetadata() {
        return metadata;
    }

    public void setMetadata(Map<String, String> metadata) {
        this.metadata = metadata;
    }

    public Boolean getTipAdjustable() {
        return tipAdjustable;
    }

    public void setTipAdjustable(Boolean tipAdjustable) {
        this.tipAdjustable = tipAdjustable;
    }

    public TransactionWorkflowType getWorkflow() {
        return workflow;
    }

    public void setWorkflow(TransactionWorkflowType workflow) {
        this.workflow = workflow;
    }

    public PaymentDetailsScheme getScheme() {
        return scheme;
    }

    public void setScheme(PaymentDetailsScheme scheme) {
        this.scheme = scheme;
    }

    /**
     * Copies the nine fields taken from every accepted type, including type itself, and leaves
     * autoCapture, tipAdjustable, includedTipAmount and applicationFee to the per-case logic in
     * the factory.
     */
    private void setCommonTransactionParameters(TransactionParameters transactionParameters) {
        this.type = transactionParameters.getParametersType();
        this.amount = transactionParameters.getAmount();
        this.currency = transactionParameters.getCurrency();
        this.subject = transactionParameters.getSubject();
        this.customIdentifier = transactionParameters.getCustomIdentifier();
        this.statementDescriptor = transactionParameters.getStatementDescriptor();
        this.metadata = transactionParameters.getMetadata();
        this.workflow = transactionParameters.getWorkflow();
        this.scheme = transactionParameters.getScheme();
    }

}
