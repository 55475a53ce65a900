/*
 * Response wrapping a list of SubmittedTransactionData; the list reference is stored and returned
 * as given, with no copy, and is null until set.
 */
package io.sydatra.payserver.bridge.model.message.response;

import io.sydatra.payserver.bridge.model.message.transaction.SubmittedTransactionData;

import java.util.List;

public class SubmitTransactionsBatchResponse {

    public List<SubmittedTransactionData> getTransactions() {
        return transactions;
    }

    public void setTransactions(List<SubmittedTransactionData> transactions) {
        this.transactions = transactions;
    }

    private List<SubmittedTransactionData> transactions;
}
