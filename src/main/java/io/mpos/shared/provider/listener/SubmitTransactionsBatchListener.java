package io.mpos.shared.provider.listener;

import io.mpos.errors.MposError;
import io.mpos.transactions.offline.SubmittedTransaction;

import java.util.List;

/**
 * Told once a batch submission of stored transactions ends. The error is null on success; the
 * list holds the transactions submitted so far in both cases.
 */
public interface SubmitTransactionsBatchListener {

    void onSubmitTransactionsBatchCompleted(List<SubmittedTransaction> submittedTransactions, MposError error);
}
