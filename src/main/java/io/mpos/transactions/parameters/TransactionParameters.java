package io.mpos.transactions.parameters;

import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.transactions.Currency;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionWorkflowType;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Encapsulated parameters for transactions
 */
@SuppressWarnings("unused")
public interface TransactionParameters extends Serializable {

    /**
     * Kinds of parameters object. This is separate from the TransactionType returned by getType().
     */
    enum Type {
        CHARGE,
        REFUND,
        CAPTURE,
        TIP_ADJUST,
        ACTIVATION,
        BALANCE_INQUIRY,
        CASHOUT,
        VERIFICATION,
        INCREMENTAL_AUTHORIZATION
    }


    /**
     * The type of parameters
     *
     * @return The type
     */
    Type getParametersType();

    /**
     * The amount of the mPOS {@link io.mpos.transactions.AbstractTransaction}
     *
     * @return The amount of the {@link io.mpos.transactions.AbstractTransaction}
     * @see io.mpos.transactions.AbstractTransaction
     */
    BigDecimal getAmount();

    /**
     * The currency the mPOS {@link io.mpos.transactions.AbstractTransaction} is performed in
     *
     * @return The currency of the {@link io.mpos.transactions.AbstractTransaction}
     * @see io.mpos.transactions.AbstractTransaction
     */
    Currency getCurrency();

    /**
     * The type of the mPOS {@link io.mpos.transactions.AbstractTransaction}
     *
     * @return The type of the {@link io.mpos.transactions.AbstractTransaction}
     * @see io.mpos.transactions.AbstractTransaction
     */
    TransactionType getType();

    /**
     * Indicates if the mPOS {@link io.mpos.transactions.Transaction} should be automatically captured or
     * manually captured via {@link io.mpos.transactions.Transaction#capture}
     *
     * @return If the {@link io.mpos.transactions.Transaction} was created with autoCapture
     * @see io.mpos.transactions.Transaction
     */
    boolean isAutoCapture();

    /**
     * The subject of the mPOS {@link io.mpos.transactions.AbstractTransaction}, as it appears e.g. in a receipt
     *
     * @return The subject of the {@link io.mpos.transactions.AbstractTransaction}
     * @see io.mpos.transactions.AbstractTransaction
     */
    String getSubject();

    /**
     * Custom identifier of your own choice
     *
     * @return A custom identifier
     */
    String getCustomIdentifier();

    /**
     * The identifier of the mPOS {@link io.mpos.transactions.Transaction} this transaction refers to.
     *
     * @return The identifier of the refered to mPOS {@link io.mpos.transactions.Transaction}
     * @see io.mpos.transactions.Transaction
     */
    String getReferencedTransactionIdentifier();

    /**
     * The statement descriptor.
     *
     * @deprecated scheduled for removal
     */
    @Deprecated(forRemoval = true)
    String getStatementDescriptor();

    /**
     * The application fee.
     *
     * @deprecated scheduled for removal
     */
    @Deprecated(forRemoval = true)
    BigDecimal getApplicationFee();

    /**
     * The amount that is used as a tip for the transaction
     *
     * @return The amount that is used as a tip
     */
    BigDecimal getIncludedTipAmount();

    /**
     * Optional map for providing additional information for the transaction
     *
     * @return The metadata Map
     */
    Map<String, String> getMetadata();

    /**
     * The amount of cashback that the customer has requested
     *
     * @return The cashback amount
     */
    BigDecimal getCashbackAmount();

    /**
     * Indicates if this transaction is eligible for tip adjustment
     *
     * @return Eligible for tip adjustment or not.
     */
    boolean isTipAdjustable();

    /**
     * The workflow type for the transaction
     *
     * @return the transaction workflow type
     */
    @NotNull
    TransactionWorkflowType getWorkflow();

    /**
     * The workflow configuration for the transaction.
     * <p>
     * The configuration is set implicitly when the workflow type is set
     * by using the corresponding method of the builder.
     * </p>
     *
     * @see TransactionParameters.Builder
     */
    @NotNull
    WorkflowConfiguration getWorkflowConfiguration();

    /**
     * The preferred payment details scheme to use for the transaction.
     * <p>
     *     <strong>Note</strong>:
     *     This is just a preference
     * </p>
     *
     * @return The preferred payment details scheme
     */
    PaymentDetailsScheme getScheme();


    /**
     * An abstraction of building parameters
     */
    class Builder {

        /**
         * Creates a charge transaction builder.
         *
         * @param amount   The amount to charge
         * @param currency The currency to use for the charge transaction
         * @return The builder
         */
        public ChargeBuilder charge(BigDecimal amount, Currency currency) {
            // Every factory method returns a fresh builder and Builder keeps no fields, so one
            // Builder instance can be reused.
            return new ChargeBuilder(amount, currency);
        }

        /**
         * Creates a refund transaction builder.
         * <p>
         * This is used to refund existing charge transactions.
         *
         * @return The builder
         */
        public RefundBuilder refund(String transactionIdentifier) {
            // The argument list picks the refund overload. A single identifier gives a
            // RefundBuilder for an existing transaction, and amount plus currency gives a
            // StandaloneRefundBuilder.
            return new RefundBuilder(transactionIdentifier);
        }

        /**
         * Creates a refund transaction builder.
         * <p>
         * This is used to refund standalone.
         *
         * @return The builder
         */
        public StandaloneRefundBuilder refund(BigDecimal amount, Currency currency) {
            // Amount and currency are passed through unchecked, and no transaction identifier is
            // involved.
            return new StandaloneRefundBuilder(amount, currency);
        }

        /**
         * Creates a capture transaction builder.
         *
         * @param transactionIdentifier The transaction to be captured
         * @return The builder
         */
        public CaptureBuilder capture(String transactionIdentifier) {
            return new CaptureBuilder(transactionIdentifier);
        }

        /**
         * Creates a tip-adjust transaction builder.
         *
         * @param transactionIdentifier The transaction to be adjusted
         * @param amount                The new, total amount to adjust the transaction with
         * @return The builder
         */
        public TipAdjustBuilder adjustTip(String transactionIdentifier, BigDecimal amount, Currency currency) {
            // Pass the new total, not the difference. For example, raising a 10.00 charge by a
            // 2.00 tip means passing 12.00.
            return new TipAdjustBuilder(transactionIdentifier, amount, currency);
        }

        /**
         * Creates an activation transaction builder.
         *
         * @param amount   The amount to activate the card with
         * @param currency The currency to use for the charge transaction
         * @return The builder
         */
        public ActivationBuilder activation(BigDecimal amount, Currency currency) {
            return new ActivationBuilder(amount, currency);
        }

        /**
         * Creates a balance inquiry transaction builder.
         *
         * @return The builder
         */
        public BalanceInquiryBuilder balanceInquiry() {
            // Takes no amount or currency when the builder is created.
            return new BalanceInquiryBuilder();
        }

        /**
         * Creates a cashout transaction builder.
         *
         * @return The builder
         */
        public CashoutBuilder cashout() {
            // Takes no amount or currency when the builder is created.
            return new CashoutBuilder();
        }

        /**
         * Creates a verification transaction builder.
         *
         * @return The builder
         */
        public VerificationBuilder verification(Currency currency) {
            // Only the currency is taken, because VerificationBuilder fixes the amount at zero.
            return new VerificationBuilder(currency);
        }

        /**
         * Creates an incremental authorization transaction builder.
         *
         * @param transactionIdentifier The transaction to be adjusted
         * @return The builder
         * @deprecated Consider setting the amount using {@link #incrementalAuthorization(String, BigDecimal, Currency)}
         */
        @Deprecated
        public IncrementalAuthorizationBuilder incrementalAuthorization(String transactionIdentifier) {
            // Takes no amount or currency. The three-argument overload supplies both when the
            // builder is created.
            return new IncrementalAuthorizationBuilder(transactionIdentifier);
        }

        /**
         * Creates an incremental authorization transaction builder.
         *
         * @param transactionIdentifier The transaction to be adjusted
         * @param amount                The new, total amount to adjust the transaction with
         * @return The builder
         */
        public IncrementalAuthorizationBuilder incrementalAuthorization(String transactionIdentifier, BigDecimal amount, Currency currency) {
            // The amount is the new total. For example, raising an authorization of 50.00 by 20.00
            // means passing 70.00.
            return new IncrementalAuthorizationBuilder(transactionIdentifier, amount, currency);
        }
    }
}
