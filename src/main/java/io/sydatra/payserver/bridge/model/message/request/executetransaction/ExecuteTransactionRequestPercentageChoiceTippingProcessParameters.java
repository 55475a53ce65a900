/*
 * Holds the settings for a tipping step that offers three percentage choices, a flag for a
 * total-amount confirmation screen, and nested custom-tip settings. Bean Validation cascades into
 * the nested custom object through @Valid. equals and hashCode compare all five fields, so
 * instances behave as values.
 */
package io.sydatra.payserver.bridge.model.message.request.executetransaction;

import java.math.BigDecimal;
import java.util.Objects;

import javax.validation.Valid;

public class ExecuteTransactionRequestPercentageChoiceTippingProcessParameters {

    private BigDecimal percentage1;
    private BigDecimal percentage2;
    private BigDecimal percentage3;
    /**
     * Primitive boolean, so an instance on which it was never set reports false.
     */
    private boolean showTotalAmountConfirmationScreen;
    /**
     * Cascades validation into the custom parameters when this object is validated, and a null
     * custom is skipped rather than rejected.
     */
    @Valid
    private ExecuteTransactionRequestCustomTippingProcessParameters custom;

    public BigDecimal getPercentage1() {
        return percentage1;
    }

    public void setPercentage1(BigDecimal percentage1) {
        this.percentage1 = percentage1;
    }

    public BigDecimal getPercentage2() {
        return percentage2;
    }

    public void setPercentage2(BigDecimal percentage2) {
        this.percentage2 = percentage2;
    }

    public BigDecimal getPercentage3() {
        return percentage3;
    }

    public void setPercentage3(BigDecimal percentage3) {
        this.percentage3 = percentage3;
    }

    public ExecuteTransactionRequestCustomTippingProcessParameters getCustom() {
        return custom;
    }

    public void setCustom(ExecuteTransactionRequestCustomTippingProcessParameters custom) {
        this.custom = custom;
    }

    public boolean isShowTotalAmountConfirmationScreen() {
        return showTotalAmountConfirmationScreen;
    }

    public void setShowTotalAmountConfirmationScreen(boolean showTotalAmountConfirmationScreen) {
        this.showTotalAmountConfirmationScreen = showTotalAmountConfirmationScreen;
    }

    /**
     * Percentages are compared with BigDecimal.equals, which also compares scale, so a choice of
     * 10 in one instance and 10.0 in another makes the two unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ExecuteTransactionRequestPercentageChoiceTippingProcessParameters that = (ExecuteTransactionRequestPercentageChoiceTippingProcessParameters) o;
        return showTotalAmountConfirmationScreen == that.showTotalAmountConfirmationScreen && Objects.equals(percentage1, that.percentage1) && Objects.equals(percentage2, that.percentage2) && Objects.equals(percentage3, that.percentage3) && Objects.equals(custom, that.custom);
    }

    /**
     * Hashes the same five fields that equals compares, so equal instances always produce the same
     * hash code.
     */
    @Override
    public int hashCode() {
        return Objects.hash(percentage1, percentage2, percentage3, showTotalAmountConfirmationScreen, custom);
    }

    /**
     * Builds the text from the three percentages and the nested custom parameters, relying on the
     * custom object's own toString.
     */
    @Override
    public String toString() {
        return "ExecuteTransactionRequestPercentageTippingProcessParameters{" +
                "percentage1=" + percentage1 +
                ", percentage2=" + percentage2 +
                ", percentage3=" + percentage3 +
                ", custom=" + custom +
                '}';
    }
}
