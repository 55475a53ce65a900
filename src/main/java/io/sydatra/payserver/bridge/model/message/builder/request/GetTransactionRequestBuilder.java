/*
 * Holds the tag, transaction identifier and transaction mode for a single-transaction lookup, as
 * supplied by RootRequestBuilder.getTransaction, and hands itself to MasterMessage on build.
 */
package io.sydatra.payserver.bridge.model.message.builder.request;

import io.mpos.transactions.TransactionMode;
import io.sydatra.payserver.bridge.model.message.MasterMessage;

/**
 *  Represents an interface to make the api more readable
 */
public class GetTransactionRequestBuilder {

    private String tag;
    private String transactionIdentifier;
    private TransactionMode transactionMode;

    /**
     * All three values are stored as given; unlike ExecuteTransactionRequestBuilder, a null mode
     * is not replaced by a default.
     */
    public GetTransactionRequestBuilder(String tag,
                                        String transactionIdentifier,
                                        TransactionMode transactionMode) {
        this.tag = tag;
        this.transactionIdentifier = transactionIdentifier;
        this.transactionMode = transactionMode;
    }

    public MasterMessage build() {
        return new MasterMessage(this);
    }

    public String getTag() {
        return tag;
    }

    public String getTransactionIdentifier() {
        return transactionIdentifier;
    }

    public TransactionMode getTransactionMode() {
        return transactionMode;
    }
}
