/*
 * Lists the submitted transactions in full, plus those that succeeded, failed or are held for
 * manual review, next to an error for the batch.
 */
package io.mpos.transactionprovider.offline;

import io.mpos.errors.MposError;
import io.mpos.transactions.offline.SubmittedTransaction;

import java.util.List;

/**
 * The outcome of submitting the stored offline transactions.
 */
public interface SubmitTransactionsBatchProcessDetails {

    List<SubmittedTransaction> getAllTransactions();

    List<SubmittedTransaction> getSuccessfulTransactions();

    List<SubmittedTransaction> getFailedTransactions();

    List<SubmittedTransaction> getTransactionsPendingManualReview();

    MposError getError();
}
