package io.mpos.transactionprovider;

import io.mpos.transactions.Transaction;

/**
 * Receives the progress and the result of a transaction process.
 */
public interface BasicTransactionProcessListener {

    void onCompleted(TransactionProcess transactionProcess, Transaction transaction, TransactionProcessDetails details);

    void onStatusChanged(TransactionProcess transactionProcess, Transaction transaction, TransactionProcessDetails details);
}
