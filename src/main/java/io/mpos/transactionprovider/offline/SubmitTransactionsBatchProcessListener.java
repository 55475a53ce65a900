package io.mpos.transactionprovider.offline;

/**
 * Receives the outcome of submitting the stored offline transactions.
 */
public interface SubmitTransactionsBatchProcessListener {

    void onCompleted(SubmitTransactionsBatchProcessDetails details);
}
