package io.mpos.transactionprovider;

import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;

import java.util.List;

/**
 * Receives the result of a transaction query: the transactions on success, the error on failure.
 */
public interface QueryTransactionsListener {

    void onCompleted(FilterParameters filterParameters, boolean includeReceipts, int offset, int limit,
                     List<Transaction> transactions, MposError error);
}
