/*
 * Message model for a fixed tip percentage with value equality. Two instances are equal when their
 * percentages match by Objects.equals, and hashCode hashes that same single field, so equal
 * objects hash alike.
 */
package io.sydatra.payserver.bridge.model.message.request.executetransaction;

import java.math.BigDecimal;
import java.util.Objects;

/**
 * A fixed tip: the percentage added on top of the amount. Left null, the SDK's default percentage
 * applies.
 */
public class ExecuteTransactionRequestFixedTippingProcessParameters {

    private BigDecimal percentage;

    public BigDecimal getPercentage() {
        return percentage;
    }

    public void setPercentage(BigDecimal percentage) {
        this.percentage = percentage;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ExecuteTransactionRequestFixedTippingProcessParameters that = (ExecuteTransactionRequestFixedTippingProcessParameters) o;
        // BigDecimal.equals also compares scale, so a percentage of 10 and one of 10.0 make the
        // two objects unequal.
        return Objects.equals(percentage, that.percentage);
    }

    @Override
    public int hashCode() {
        return Objects.hash(percentage);
    }

    @Override
    public String toString() {
        return "ExecuteTransactionRequestFixedTippingProcessParameters{" +
                "percentage=" + percentage +
                '}';
    }
}
