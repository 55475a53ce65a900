package io.mpos.transactionprovider;

import io.mpos.errors.MposError;

/**
 * Receives the result of deleting the stored offline transactions: null on success.
 */
public interface DeleteStoredTransactionsListener {

    void onCompleted(MposError error);
}
