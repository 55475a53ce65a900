/*
 * Identifies a single transaction to fetch, by identifier and mode.
 */
package io.sydatra.payserver.bridge.model.message.request;

import io.mpos.transactions.TransactionMode;

import org.hibernate.validator.constraints.NotBlank;

public class GetTransactionRequest {
    /**
     * NotBlank rejects null, empty and whitespace-only identifiers such as "  ".
     */
    @NotBlank
    private String transactionIdentifier;
    /**
     * Defaults to ONLINE when the input gives no mode.
     */
    private TransactionMode mode = TransactionMode.ONLINE;

    public String getTransactionIdentifier() {
        return transactionIdentifier;
    }

    public void setTransactionIdentifier(String transactionIdentifier) {
        this.transactionIdentifier = transactionIdentifier;
    }

    public TransactionMode getMode() {
        return mode;
    }

    public void setMode(final TransactionMode transactionMode) {
        this.mode = transactionMode;
    }
}
