/*
 * Holds the suggested tip amount for a transaction request's ask-for-tip parameters, exposed
 * through a plain getter and setter.
 */
package io.sydatra.payserver.bridge.model.message.request.executetransaction;

import java.math.BigDecimal;

public class ExecuteTransactionRequestProcessParametersAskForTip {

    /**
     * Null until set, and the setter enforces no sign or scale.
     */
    private BigDecimal suggestedAmount;

    public BigDecimal getSuggestedAmount() {
        return suggestedAmount;
    }

    public void setSuggestedAmount(BigDecimal suggestedAmount) {
        this.suggestedAmount = suggestedAmount;
    }
}
