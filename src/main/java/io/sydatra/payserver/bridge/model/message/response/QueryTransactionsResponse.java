package io.sydatra.payserver.bridge.model.message.response;

import io.sydatra.payserver.bridge.model.message.transaction.TransactionData;

import java.util.List;

/**
 * The transactions found by a query; stays null when the SDK returned no list.
 */
public class QueryTransactionsResponse {

    private List<TransactionData> transactions;

    public List<TransactionData> getTransactions() {
        return transactions;
    }

    public void setTransactions(List<TransactionData> transactions) {
        this.transactions = transactions;
    }
}
