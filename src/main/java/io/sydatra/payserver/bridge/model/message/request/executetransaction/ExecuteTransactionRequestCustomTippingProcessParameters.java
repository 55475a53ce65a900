/*
 * Holds custom tipping settings for an execute-transaction request: a suggested tip and a maximum
 * tip, each given as an amount or as a percentage, plus two digit counts. Two @AssertTrue checks
 * make each amount and percentage pair mutually exclusive. equals and toString cover all six
 * values for comparison and logging. None of the values has a range or presence constraint.
 */
package io.sydatra.payserver.bridge.model.message.request.executetransaction;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;
import java.util.Objects;

import javax.validation.constraints.AssertTrue;

public class ExecuteTransactionRequestCustomTippingProcessParameters {
    private BigDecimal suggestedAmount;
    private BigDecimal suggestedPercentage;
    private BigDecimal maxTipAmount;
    private BigDecimal maxTipPercentage;
    /**
     * Both digit counts are passed through unchecked; nothing in this class relates them to the
     * scale of the BigDecimal amounts.
     */
    private Integer decimalDigits;
    private Integer fractionDigits;

    public Integer getFractionDigits() {
        return fractionDigits;
    }

    public void setFractionDigits(Integer fractionDigits) {
        this.fractionDigits = fractionDigits;
    }

    public Integer getDecimalDigits() {
        return decimalDigits;
    }

    public void setDecimalDigits(Integer decimalDigits) {
        this.decimalDigits = decimalDigits;
    }

    public BigDecimal getSuggestedAmount() {
        return suggestedAmount;
    }

    public BigDecimal getSuggestedPercentage() {
        return suggestedPercentage;
    }

    public void setSuggestedPercentage(final BigDecimal suggestedPercentage) {
        this.suggestedPercentage = suggestedPercentage;
    }

    public void setSuggestedAmount(BigDecimal suggestedAmount) {
        this.suggestedAmount = suggestedAmount;
    }

    public BigDecimal getMaxTipAmount() {
        return maxTipAmount;
    }

    public void setMaxTipAmount(BigDecimal maxTipAmount) {
        this.maxTipAmount = maxTipAmount;
    }

    public BigDecimal getMaxTipPercentage() {
        return maxTipPercentage;
    }

    public void setMaxTipPercentage(final BigDecimal maxTipPercentage) {
        this.maxTipPercentage = maxTipPercentage;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final ExecuteTransactionRequestCustomTippingProcessParameters that = (ExecuteTransactionRequestCustomTippingProcessParameters) o;
        // BigDecimal.equals compares scale as well as value, so a suggestedAmount of 1.0 does not
        // equal one of 1.00.
        return Objects.equals(suggestedAmount, that.suggestedAmount) &&
                Objects.equals(suggestedPercentage, that.suggestedPercentage) &&
                Objects.equals(maxTipAmount, that.maxTipAmount) &&
                Objects.equals(maxTipPercentage, that.maxTipPercentage) &&
                Objects.equals(decimalDigits, that.decimalDigits) &&
                Objects.equals(fractionDigits, that.fractionDigits);
    }

    @Override
    public int hashCode() {
        return Objects.hash(suggestedAmount, maxTipAmount, maxTipPercentage, decimalDigits, fractionDigits);
    }

    @Override
    public String toString() {
        return "ExecuteTransactionRequestCustomTippingProcessParameters{" +
                "suggestedAmount=" + suggestedAmount +
                ", suggestedPercentage=" + suggestedPercentage +
                ", maxTipAmount=" + maxTipAmount +
                ", maxTipPercentage=" + maxTipPercentage +
                ", decimalDigits=" + decimalDigits +
                ", fractionDigits=" + fractionDigits +
                '}';
    }

    /**
     * JsonIgnore keeps this derived flag out of JSON binding, while Bean Validation still reads it
     * as a boolean property. For example, suggestedPercentage 10 with suggestedAmount null passes,
     * but setting both 10 and 2.00 returns false and reports the message.
     */
    @JsonIgnore
    @AssertTrue(message = "{'suggestedPercentage' and 'suggestedAmount' are not mutually exclusive}")
    public boolean isSuggestedTipValid() {
        return suggestedPercentage == null || suggestedAmount == null;
    }

    /**
     * The same rule holds for the maximum: maxTipAmount 5.00 alone, maxTipPercentage alone, or
     * neither is accepted, but not both.
     */
    @JsonIgnore
    @AssertTrue(message = "{'maxTipPercentage' and 'maxTipAmount' are not mutually exclusive}")
    public boolean isMaxTipValid() {
        return maxTipPercentage == null || maxTipAmount == null;
    }
}
