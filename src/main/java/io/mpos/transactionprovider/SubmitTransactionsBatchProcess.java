package io.mpos.transactionprovider;

/**
 * A running submission of the stored offline transactions.
 */
public interface SubmitTransactionsBatchProcess {
}
