/*
 * Holds the tag, transaction mode and transaction parameters for an amend request built by
 * RootRequestBuilder.amendTransaction, and passes itself to MasterMessage on build.
 */
package io.sydatra.payserver.bridge.model.message.builder.request;

import io.mpos.transactions.TransactionMode;
import io.mpos.transactions.parameters.TransactionParameters;
import io.sydatra.payserver.bridge.model.message.MasterMessage;

/**
 * Represents an interface to make the api more readable
 */
public class AmendTransactionRequestBuilder {
    private String tag;
    private TransactionMode transactionMode;
    private TransactionParameters transactionParameters;

    /**
     * Parameter order is tag, mode, parameters, matching the caller; all values are stored as
     * passed, so nulls reach the message unchanged.
     */
    public AmendTransactionRequestBuilder(String tag, TransactionMode transactionMode, TransactionParameters transactionParameters) {
        this.tag = tag;
        this.transactionParameters = transactionParameters;
        this.transactionMode = transactionMode;
    }

    public MasterMessage build() {
        return new MasterMessage(this);
    }

    public String getTag() {
        return tag;
    }

    public TransactionParameters getTransactionParameters() {
        return transactionParameters;
    }

    public TransactionMode getTransactionMode() {
        return transactionMode;
    }
}
