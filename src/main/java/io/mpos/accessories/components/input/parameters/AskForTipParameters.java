package io.mpos.accessories.components.input.parameters;

import io.mpos.transactions.Currency;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Parameter set for the ask-for-tip interaction, with no setters. Because it is Serializable, any
 * new field becomes part of the serialized form.
 */
public class AskForTipParameters implements Serializable {

    private BigDecimal transactionAmount;
    private Currency currency;
    private BigDecimal suggestedAmount;
    private boolean askForTotalAmount;
    private boolean showAddTipConfirmationScreen;
    private boolean showTotalAmountConfirmationScreen;
    private boolean zeroAmountDefaultsToTransactionAmount;
    private Integer integerDigits;
    private Integer fractionDigits;
    private BigDecimal maxTipAmount;

    /**
     * Copy that replaces only the suggested amount. Every other field, including askForTotalAmount
     * and maxTipAmount, is carried over, so a new field must also be copied here or copies will
     * lose it.
     */
    public AskForTipParameters (AskForTipParameters tipParameters, BigDecimal suggestedAmountToTip) {
        this.transactionAmount = tipParameters.transactionAmount;
        this.currency = tipParameters.currency;
        this.showAddTipConfirmationScreen = tipParameters.showAddTipConfirmationScreen;
        this.showTotalAmountConfirmationScreen = tipParameters.showTotalAmountConfirmationScreen;
        this.integerDigits = tipParameters.integerDigits;
        this.fractionDigits = tipParameters.fractionDigits;
        this.askForTotalAmount = tipParameters.askForTotalAmount;
        this.zeroAmountDefaultsToTransactionAmount = tipParameters.zeroAmountDefaultsToTransactionAmount;
        this.maxTipAmount = tipParameters.maxTipAmount;

        this.suggestedAmount = suggestedAmountToTip;
    }

    /**
     * Create a builder object in order to start building an AskForTipAmount parameters object.
     */
    public static class Builder {
        /**
         * Start building an AskForTipAmount object and wait for the user to enter the total amount. (amount to add as tip and the transaction amount)
         *
         * At the end of the interaction the total amount is provided.
         *
         * @param transactionAmount the amount to be paid
         * @param currency the amount's currency
         * @return the builder
         */
        public AskForTotalAmountBuilder askForTotalAmount(BigDecimal transactionAmount, Currency currency) {
            return new AskForTotalAmountBuilder(transactionAmount, currency);
        }

        /**
         * Start building an AskForTipAmount object only wait for the user to enter tip.
         *
         * At the end of the interaction the add tip amount is provided.
         *
         * @param transactionAmount the amount to be paid
         * @param currency the amount's currency
         * @return the builder
         */
        public AskForTipAmountBuilder askForTipAmount(BigDecimal transactionAmount, Currency currency) {
            return new AskForTipAmountBuilder(transactionAmount, currency);
        }
    }

    /**
     * Tip-only flow. zeroAmountDefaultsToTransactionAmount is forced false because the tip builder
     * offers no such option.
     */
    AskForTipParameters(AskForTipAmountBuilder builder) {
        this.transactionAmount = builder.transactionAmount;
        this.currency = builder.currency;
        this.suggestedAmount = builder.suggestedAmount;
        this.showAddTipConfirmationScreen = builder.showAddTipConfirmationScreen;
        this.showTotalAmountConfirmationScreen = builder.showTotalAmountConfirmationScreen;
        this.integerDigits = builder.integerDigits;
        this.fractionDigits = builder.fractionDigits;
        askForTotalAmount = false;
        zeroAmountDefaultsToTransactionAmount = false;
        this.maxTipAmount = builder.maxTipAmount;
    }

    /**
     * Total-amount flow. This is the only path where zeroAmountDefaultsToTransactionAmount can be
     * true.
     */
    AskForTipParameters(AskForTotalAmountBuilder builder) {
        this.transactionAmount = builder.transactionAmount;
        this.currency = builder.currency;
        this.suggestedAmount = builder.suggestedAmount;
        this.showAddTipConfirmationScreen = builder.showAddTipConfirmationScreen;
        this.showTotalAmountConfirmationScreen = builder.showTotalAmountConfirmationScreen;
        this.integerDigits = builder.integerDigits;
        this.fractionDigits = builder.fractionDigits;
        askForTotalAmount = true;
        zeroAmountDefaultsToTransactionAmount = builder.zeroAmountDefaultsToTransactionAmount;
        this.maxTipAmount = builder.maxTipAmount;
    }

    public BigDecimal getTransactionAmount() {
        return transactionAmount;
    }

    public Currency getCurrency() {
        return currency;
    }

    /**
     * Null when no suggestion was configured.
     */
    public BigDecimal getSuggestedAmount() {
        return suggestedAmount;
    }

    public boolean isAskForTotalAmount() {
        return askForTotalAmount;
    }

    /**
     * @deprecated Use <code>isShowAddTipConfirmationScreen()</code> instead.
     * @return Returns true if static add tip confirmation screen should be shown.
     */
    @Deprecated
    public boolean isShowConfirmationScreen() {
        return showAddTipConfirmationScreen;
    }
    public boolean isShowAddTipConfirmationScreen() {
        return showAddTipConfirmationScreen;
    }

    public boolean isShowTotalAmountConfirmationScreen() {
        return showTotalAmountConfirmationScreen;
    }

    public boolean isZeroAmountDefaultsToTransactionAmount() {
        return zeroAmountDefaultsToTransactionAmount;
    }

    /**
     * Null together with getFractionDigits() when numberFormat was never called.
     */
    public Integer getIntegerDigits() {
        return integerDigits;
    }

    public Integer getFractionDigits() {
        return fractionDigits;
    }

    /**
     * Null when no maximum was configured.
     */
    public BigDecimal getMaxTipAmount() {
        return maxTipAmount;
    }
}
