/*
 * Carries the input for amending an existing transaction: nested parameters that must be present
 * and pass their own constraints through cascaded validation, plus a transaction mode.
 */
package io.sydatra.payserver.bridge.model.message.request;

import io.mpos.transactions.TransactionMode;
import io.sydatra.payserver.bridge.model.message.request.amendtransaction.AmendTransactionRequestParameters;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

public class AmendTransactionRequest {
    @NotNull
    @Valid
    private AmendTransactionRequestParameters transactionParameters;

    /**
     * Defaults to ONLINE, so input that leaves the mode out keeps that value; only the setter can
     * change it.
     */
    private TransactionMode mode = TransactionMode.ONLINE;

    public AmendTransactionRequestParameters getTransactionParameters() {
        return transactionParameters;
    }

    public void setTransactionParameters(AmendTransactionRequestParameters transactionParameters) {
        this.transactionParameters = transactionParameters;
    }

    public TransactionMode getMode() {
        return mode;
    }

    public void setMode(final TransactionMode mode) {
        this.mode = mode;
    }
}
