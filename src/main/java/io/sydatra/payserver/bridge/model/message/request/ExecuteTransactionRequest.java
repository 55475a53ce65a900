/*
 * Holds an execute-transaction request. A class-level ExactlyOneNotNull constraint names
 * sessionIdentifier and transactionParameters. The process and account parameter objects are
 * optional. Like transactionParameters, they are validated in depth through @Valid only when
 * present. The mode travels alongside and falls back to ONLINE.
 */
package io.sydatra.payserver.bridge.model.message.request;

import io.mpos.transactions.TransactionMode;
import io.sydatra.payserver.bridge.model.message.request.executetransaction.ExecuteTransactionRequestAccountParameters;
import io.sydatra.payserver.bridge.model.message.request.executetransaction.ExecuteTransactionRequestParameters;
import io.sydatra.payserver.bridge.model.message.request.executetransaction.ExecuteTransactionRequestProcessParameters;
import io.sydatra.payserver.bridge.model.validation.custom.ExactlyOneNotNull;

import javax.validation.Valid;

/**
 * The field names are given as plain strings, which a rename of either field does not update.
 */
@ExactlyOneNotNull(fields = {"sessionIdentifier", "transactionParameters"})
public class ExecuteTransactionRequest {
    private String sessionIdentifier;
    // Starts as ONLINE and stays that way unless setMode is called, for example when the input
    // omits the mode.
    private TransactionMode mode = TransactionMode.ONLINE;
    // @Valid cascades into the nested object, but a null value is not checked further, so this
    // annotation alone does not require the parameters.
    @Valid
    private ExecuteTransactionRequestParameters transactionParameters;
    @Valid
    private ExecuteTransactionRequestProcessParameters processParameters;
    @Valid
    private ExecuteTransactionRequestAccountParameters accountParameters;

    public String getSessionIdentifier() {
        return sessionIdentifier;
    }

    public void setSessionIdentifier(String sessionIdentifier) {
        this.sessionIdentifier = sessionIdentifier;
    }

    public ExecuteTransactionRequestParameters getTransactionParameters() {
        return transactionParameters;
    }

    public void setTransactionParameters(ExecuteTransactionRequestParameters transactionParameters) {
        this.transactionParameters = transactionParameters;
    }

    public ExecuteTransactionRequestProcessParameters getProcessParameters() {
        return processParameters;
    }

    public void setProcessParameters(ExecuteTransactionRequestProcessParameters processParameters) {
        this.processParameters = processParameters;
    }

    public TransactionMode getMode() {
        return mode;
    }

    public void setMode(final TransactionMode transactionMode) {
        this.mode = transactionMode;
    }

    public ExecuteTransactionRequestAccountParameters getAccountParameters() {
        return accountParameters;
    }

    public void setAccountParameters(ExecuteTransactionRequestAccountParameters accountParameters) {
        this.accountParameters = accountParameters;
    }
}
