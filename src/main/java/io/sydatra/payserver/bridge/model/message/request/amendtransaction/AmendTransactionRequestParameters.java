/*
 * Models the parameters for amending an existing transaction by refund, capture or tip adjustment,
 * and converts between them and the SDK's TransactionParameters. The public constructor copies an
 * SDK object into the plain fields, and setters let a binder fill them. asSdkTransactionParameters
 * builds a fresh SDK object from whatever the fields hold, choosing the builder path by type.
 * Validation requires only a type and a non-blank referenced transaction identifier; amount,
 * currency and the rest may be null.
 */
package io.sydatra.payserver.bridge.model.message.request.amendtransaction;

import io.mpos.transactions.Currency;
import io.mpos.transactions.TransactionWorkflowType;
import io.mpos.transactions.parameters.TransactionParameters;

import java.math.BigDecimal;

import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.NotBlank;

public class AmendTransactionRequestParameters {
    @NotNull
    private TransactionParameters.Type type;
    @NotBlank
    private String referencedTransactionIdentifier;
    private BigDecimal amount;
    private Currency currency;
    private String subject;
    private String customIdentifier;
    private TransactionWorkflowType workflow;

    /**
     * Creates an instance with every field null, to be filled through the setters. It is
     * package-private, so ordinary code in other packages sees only the copying constructor.
     */
    @SuppressWarnings("unused")
    AmendTransactionRequestParameters() {
        super();
    }

    public AmendTransactionRequestParameters(TransactionParameters transactionParameters) {
        // The type check runs before any field is assigned; a null argument fails at the first
        // call with NullPointerException.
        if ((transactionParameters.getParametersType() != TransactionParameters.Type.REFUND)
                && (transactionParameters.getParametersType() != TransactionParameters.Type.CAPTURE)
                && (transactionParameters.getParametersType() != TransactionParameters.Type.TIP_ADJUST)) {
            throw new IllegalArgumentException("Amend transaction request can only be created with " +
                    "REFUND, CAPTURE or TIP_ADJUST " + "transaction parameters.");
        }
        // All seven values are copied regardless of type, even those that
        // asSdkTransactionParameters later drops for CAPTURE and TIP_ADJUST.
        this.type = transactionParameters.getParametersType();
        this.referencedTransactionIdentifier = transactionParameters.getReferencedTransactionIdentifier();
        this.amount = transactionParameters.getAmount();
        this.currency = transactionParameters.getCurrency();
        this.subject = transactionParameters.getSubject();
        this.customIdentifier = transactionParameters.getCustomIdentifier();
        this.workflow = transactionParameters.getWorkflow();
    }

    public TransactionParameters asSdkTransactionParameters() {
        // Type is compared with ==, so a null type falls through to the final else and throws with
        // "null" in the message.
        if (type == TransactionParameters.Type.REFUND) {
            // A missing workflow becomes UNKNOWN in this local copy only; the field itself stays
            // null.
            TransactionWorkflowType workflow = this.workflow;
            if (workflow == null) {
                workflow = TransactionWorkflowType.UNKNOWN;
            }
            return new TransactionParameters.Builder().refund(referencedTransactionIdentifier)
                    .amountAndCurrency(amount, currency)
                    .subject(subject)
                    .workflow(workflow)
                    .customIdentifier(customIdentifier)
                    .build();
        } else if (type == TransactionParameters.Type.CAPTURE) {
            // Capture keeps only the reference, amount and currency, so a capture built with
            // subject "x" loses that subject on the way back to the SDK.
            return new TransactionParameters.Builder().capture(referencedTransactionIdentifier)
                    .amountAndCurrency(amount, currency)
                    .build();
        } else if (type == TransactionParameters.Type.TIP_ADJUST) {
            // Tip adjustment hands reference, amount and currency straight to adjustTip, with
            // nothing else carried over.
            return new TransactionParameters.Builder().adjustTip(referencedTransactionIdentifier, amount, currency)
                    .build();
        } else {
            throw new IllegalArgumentException("Cannot create transaction parameters for SDK for amend transaction" +
                    " request of type " + type);
        }
    }

    public TransactionParameters.Type getType() {
        return type;
    }

    public void setType(TransactionParameters.Type type) {
        this.type = type;
    }

    public String getReferencedTransactionIdentifier() {
        return referencedTransactionIdentifier;
    }

    public void setReferencedTransactionIdentifier(String referencedTransactionIdentifier) {
        this.referencedTransactionIdentifier = referencedTransactionIdentifier;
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

    public TransactionWorkflowType getWorkflow() {
        return workflow;
    }

    public void setWorkflow(TransactionWorkflowType workflow) {
        this.workflow = workflow;
    }
}
