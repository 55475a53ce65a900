package io.mpos.accessories.components.input.parameters;

import io.mpos.transactions.Currency;

import java.math.BigDecimal;

/**
 * Builder for the total-amount flow. Its build() always yields askForTotalAmount true, and it is
 * the only builder that can enable zeroAmountDefaultsToTransactionAmount.
 */
public class AskForTotalAmountBuilder {

    /**
     * Package-private so AskForTipParameters can read the fields directly. Amounts, currency and
     * digits are stored as given, without checks.
     */
    BigDecimal transactionAmount;
    Currency currency;
    BigDecimal suggestedAmount;
    boolean showAddTipConfirmationScreen = true;
    boolean showTotalAmountConfirmationScreen = false;
    /**
     * Default false: an entered zero stays zero unless this is enabled.
     */
    boolean zeroAmountDefaultsToTransactionAmount = false;
    Integer integerDigits;
    Integer fractionDigits;
    BigDecimal maxTipAmount;

    private AskForTotalAmountBuilder() {
    }

    AskForTotalAmountBuilder(BigDecimal transactionAmount, Currency currency) {
        this.transactionAmount = transactionAmount;
        this.currency = currency;
    }

    /**
     * Optional: The suggested amount to be tipped, will be suggested to the payer for tipping.
     *
     * @param suggestedAmount optional suggested amount
     * @return Returns the used builder
     */
    public AskForTotalAmountBuilder suggestedAmount(BigDecimal suggestedAmount) {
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
    public AskForTotalAmountBuilder showConfirmationScreen(boolean showAddTipConfirmationScreen) {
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
    public AskForTotalAmountBuilder showAddTipConfirmationScreen(boolean showAddTipConfirmationScreen) {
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
    public AskForTotalAmountBuilder showTotalAmountConfirmationScreen(boolean showTotalAmountConfirmationScreen) {
        this.showTotalAmountConfirmationScreen = showTotalAmountConfirmationScreen;
        return this;
    }

    /**
     * Optional: Configures if an entered zero amount defaults to the transaction amount.
     *
     *  Default: false
     * @param zeroAmountDefaultsToTransactionAmount optional flag
     * @return Returns the used builder
     */
    public AskForTotalAmountBuilder zeroAmountDefaultsToTransactionAmount(boolean zeroAmountDefaultsToTransactionAmount) {
        this.zeroAmountDefaultsToTransactionAmount = zeroAmountDefaultsToTransactionAmount;
        return this;
    }

    /**
     * Optional: Configures the format of the amount on default UI screens.
     * @param integerDigits maximum integer digits
     * @param fractionDigits maximum fraction digits
     * @return Returns the used builder
     */
    public AskForTotalAmountBuilder numberFormat(int integerDigits, int fractionDigits) {
        // Both values are set together and boxed; they remain null until this is called.
        this.integerDigits = integerDigits;
        this.fractionDigits = fractionDigits;

        return this;
    }

    /**
     * Optional: Configures the maximum tip amount.
     * @param maxTipAmount maximum tip amount
     * @return Returns the used builder
     */
    public AskForTotalAmountBuilder maxTipAmount(BigDecimal maxTipAmount) {
        // Stored as given, with no comparison against transactionAmount; null means no maximum.
        this.maxTipAmount = maxTipAmount;
        return this;
    }

    /**
     * Copies the current values into a new object, so the builder can be changed or reused
     * afterwards without affecting it.
     */
    public AskForTipParameters build() {

        return new AskForTipParameters(this);
    }
}
