/*
 * Request-side holder for the tipping step of a transaction, with one nullable slot per tip kind:
 * ask for a tip, ask for the total amount, a fixed percentage, or a choice of percentages.
 * ExecuteTransactionRequestProcessParameters fills these slots from SDK steps and reads them back
 * in a fixed order. When more than one slot is set, only the first one found becomes an SDK step.
 * Equality, hashing and the string form cover all four slots.
 */
package io.sydatra.payserver.bridge.model.message.request.executetransaction;

import java.util.Objects;

import javax.validation.Valid;

public class ExecuteTransactionRequestProcessParametersSteps {

    @Valid
    private ExecuteTransactionRequestTippingProcessParameters askForTip;

    @Valid
    private ExecuteTransactionRequestTippingProcessParameters askForTotalAmount;

    private ExecuteTransactionRequestFixedTippingProcessParameters askForFixedTip;
    
    @Valid
    private ExecuteTransactionRequestPercentageChoiceTippingProcessParameters askForPercentageChoiceTip;

    public ExecuteTransactionRequestFixedTippingProcessParameters getAskForFixedTip() {
        return askForFixedTip;
    }

    public void setAskForFixedTip(ExecuteTransactionRequestFixedTippingProcessParameters askForFixedTip) {
        this.askForFixedTip = askForFixedTip;
    }

    public ExecuteTransactionRequestPercentageChoiceTippingProcessParameters getAskForPercentageChoiceTip() {
        return askForPercentageChoiceTip;
    }

    public void setAskForPercentageChoiceTip(ExecuteTransactionRequestPercentageChoiceTippingProcessParameters askForPercentageChoiceTip) {
        this.askForPercentageChoiceTip = askForPercentageChoiceTip;
    }
    
    public ExecuteTransactionRequestTippingProcessParameters getAskForTip() {
        return askForTip;
    }

    public void setAskForTip(ExecuteTransactionRequestTippingProcessParameters askForTip) {
        this.askForTip = askForTip;
    }

    public ExecuteTransactionRequestTippingProcessParameters getAskForTotalAmount() {
        return askForTotalAmount;
    }

    public void setAskForTotalAmount(ExecuteTransactionRequestTippingProcessParameters askForTotalAmount) {
        this.askForTotalAmount = askForTotalAmount;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ExecuteTransactionRequestProcessParametersSteps that = (ExecuteTransactionRequestProcessParametersSteps) o;
        // Compares every slot; a null slot equals only another null slot.
        return Objects.equals(askForTip, that.askForTip) &&
                Objects.equals(askForTotalAmount, that.askForTotalAmount) &&
                Objects.equals(askForFixedTip, that.askForFixedTip) &&
                Objects.equals(askForPercentageChoiceTip, that.askForPercentageChoiceTip);
    }

    @Override
    public int hashCode() {
        return Objects.hash(askForTip, askForTotalAmount, askForFixedTip, askForPercentageChoiceTip);
    }

    @Override
    public String toString() {
        return "ExecuteTransactionRequestProcessParametersSteps{" +
                "askForTip=" + askForTip +
                ", askForTotalAmount=" + askForTotalAmount +
                ", askForFixedTip=" + askForFixedTip +
                ", askForPercentageTip=" + askForPercentageChoiceTip +
                '}';
    }
}
