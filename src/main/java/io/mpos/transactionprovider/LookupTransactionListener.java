package io.mpos.transactionprovider;

import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;

/**
 * Receives the result of looking up a transaction: the transaction on success, the error on
 * failure.
 */
public interface LookupTransactionListener {

    void onCompleted(String transactionIdentifier, Transaction transaction, MposError error);
}
