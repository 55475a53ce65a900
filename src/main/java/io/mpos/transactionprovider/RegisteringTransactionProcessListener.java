package io.mpos.transactionprovider;

import io.mpos.transactions.Transaction;

/**
 * A process listener that is told when the transaction has been registered.
 */
public interface RegisteringTransactionProcessListener {

    void onRegistered(TransactionProcess transactionProcess, Transaction transaction);
}
