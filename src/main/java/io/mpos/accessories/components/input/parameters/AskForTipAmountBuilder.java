package io.mpos.accessories.components.input.parameters;

import io.mpos.transactions.Currency;

import java.math.BigDecimal;

/**
 * Builder for the tip-only flow. Only AskForTipParameters.Builder.askForTipAmount creates it, and
 * its build() always yields parameters with askForTotalAmount false.
 */
public class AskForTipAmountBuilder {

    /**
     * Package-private so the AskForTipParameters constructor can read the fields directly. Nothing
     * here validates amounts, currency or digits.
     */
    BigDecimal transactionAmount;
    Currency currency;
    BigDecimal suggestedAmount;
    /**
     * Defaults: the add tip confirmation is shown and the total amount confirmation is hidden.
     * Digits, suggested amount and maxTipAmount stay null unless set.
     */
    boolean showAddTipConfirmationScreen = true;
    boolean showTotalAmountConfirmationScreen = false;
    Integer integerDigits;
    Integer fractionDigits;
    BigDecimal maxTipAmount;


    private AskForTipAmountBuilder() {
    }

    AskForTipAmountBuilder(BigDecimal transactionAmount, Currency currency) {
        this.transactionAmount = transactionAmount;
        this.currency = currency;
    }

    /**
     * Optional: The suggested amount to be tipped, will be suggested to the payer for tipping.
     *
     * @param suggestedAmount optional suggested amount
     * @return Returns the used builder
     */
    public AskForTipAmountBuilder suggestedAmount(BigDecimal suggestedAmount) {
        this.suggestedAmount = suggestedAmount;
        return this;
    }

    /**
     * Optional: Configures if a confirmation screen is displayed after the user entered the amount.
     *
     * Default: true
     *
     * @param showAddTipConfirmationScreen optional flag
     * @return Returns the used builder
     * @deprecated Use <code>showAddTipConfirmationScreen(boolean)</code> instead.
     */
    @Deprecated
    public AskForTipAmountBuilder showConfirmationScreen(boolean showAddTipConfirmationScreen) {
        this.showAddTipConfirmationScreen = showAddTipConfirmationScreen;
        return this;
    }

    /**
     * Optional: Configures if a confirmation screen is displayed after the user entered the amount.
     *
     * Default: true
     * @param showAddTipConfirmationScreen optional flag
     * @return Returns the used builder
     */
    public AskForTipAmountBuilder showAddTipConfirmationScreen(boolean showAddTipConfirmationScreen) {
        this.showAddTipConfirmationScreen = showAddTipConfirmationScreen;
        return this;
    }

    /**
     * Optional: Configures if the totalAmount confirmation screen is shown after the add tip confirmation screen.
     *
     * Default: false
     * @param showTotalAmountConfirmationScreen optional flag
     * @return Returns the used builder
     */
    public AskForTipAmountBuilder showTotalAmountConfirmationScreen(boolean showTotalAmountConfirmationScreen) {
        this.showTotalAmountConfirmationScreen = showTotalAmountConfirmationScreen;
        return this;
    }

    /**
     * Optional: Configures the format of the amount on default UI screens.
     * @param integerDigits maximum integer digits
     * @param fractionDigits maximum fraction digits
     * @return Returns the used builder
     */
    public AskForTipAmountBuilder numberFormat(int integerDigits, int fractionDigits) {
        // Boxed so that null means "not configured". This call always sets both values together.
        this.integerDigits = integerDigits;
        this.fractionDigits = fractionDigits;

        return this;
    }

    /**
     * Optional: Configures the maximum amount that can be added as tip.
     * @param maxTipAmount maximum tip amount
     * @return Returns the used builder
     */
    public AskForTipAmountBuilder maxTipAmount(BigDecimal maxTipAmount) {
        this.maxTipAmount = maxTipAmount;
        return this;
    }

    /**
     * Each call copies the builder's current values into a new object, so later setter calls do
     * not change objects already built.
     */
    public AskForTipParameters build() {

        return new AskForTipParameters(this);
    }
}
