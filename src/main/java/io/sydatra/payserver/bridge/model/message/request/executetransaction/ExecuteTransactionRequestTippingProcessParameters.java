/*
 * Tip parameters for the ask-for-tip and ask-for-total-amount steps. They hold the inherited
 * suggested and maximum tip values and digit counts, plus two flags that decide whether the
 * confirmation screens for the added tip and for the total amount are shown. Both flags are
 * primitives and start as false until set.
 */
package io.sydatra.payserver.bridge.model.message.request.executetransaction;

import java.util.Objects;

public class ExecuteTransactionRequestTippingProcessParameters extends ExecuteTransactionRequestCustomTippingProcessParameters {

    private boolean showTotalAmountConfirmationScreen;

    private boolean showAddTipConfirmationScreen;

    public boolean isShowTotalAmountConfirmationScreen() {
        return showTotalAmountConfirmationScreen;
    }

    public void setShowTotalAmountConfirmationScreen(boolean showTotalAmountConfirmationScreen) {
        this.showTotalAmountConfirmationScreen = showTotalAmountConfirmationScreen;
    }

    public boolean isShowAddTipConfirmationScreen() {
        return showAddTipConfirmationScreen;
    }

    public void setShowAddTipConfirmationScreen(boolean showAddTipConfirmationScreen) {
        this.showAddTipConfirmationScreen = showAddTipConfirmationScreen;
    }

    @Override
    public String toString() {
        // The string form leaves out the suggested and maximum percentages, so two instances that
        // differ only in those print the same.
        return "ExecuteTransactionRequestTippingProcessParameters{" +
                "suggestedAmount=" + super.getSuggestedAmount() +
                ", maxTipAmount=" + super.getMaxTipAmount() +
                ", decimalDigits=" + super.getDecimalDigits() +
                ", fractionDigits=" + super.getFractionDigits() +
                ", showTotalAmountConfirmationScreen=" + showTotalAmountConfirmationScreen +
                ", showAddTipConfirmationScreen=" + showAddTipConfirmationScreen +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because of the getClass comparison, an instance never equals a plain
        // ExecuteTransactionRequestCustomTippingProcessParameters or any other subclass, even when
        // the values match.
        if (o == null || getClass() != o.getClass()) return false;
        ExecuteTransactionRequestTippingProcessParameters that = (ExecuteTransactionRequestTippingProcessParameters) o;
        return showTotalAmountConfirmationScreen == that.showTotalAmountConfirmationScreen &&
                showAddTipConfirmationScreen == that.showAddTipConfirmationScreen &&
                Objects.equals(getSuggestedAmount(), that.getSuggestedAmount()) &&
                Objects.equals(getSuggestedPercentage(), that.getSuggestedPercentage()) &&
                Objects.equals(getMaxTipAmount(), that.getMaxTipAmount()) &&
                Objects.equals(getMaxTipPercentage(), that.getMaxTipPercentage()) &&
                Objects.equals(getDecimalDigits(), that.getDecimalDigits()) &&
                Objects.equals(getFractionDigits(), that.getFractionDigits());
    }

    @Override
    public int hashCode() {
        // Hashes only a subset of the fields that equals compares, leaving out both percentages.
        // Equal objects still hash alike, but objects that differ only in their percentages get
        // the same hash.
        return Objects.hash(getSuggestedAmount(), getMaxTipAmount(), getDecimalDigits(), getFractionDigits(), showTotalAmountConfirmationScreen, showAddTipConfirmationScreen);
    }
}
