/*
 * Uploads stored offline transactions in rounds under one batch identifier and reports the
 * accumulated results once. submit starts the first fetch on a Bolts background task. Each fetched
 * list is sent with submitTransactionsBatch, the returned SubmittedTransaction entries are
 * appended, the stored transactions are deleted, and the fetch repeats. A fetch failing with
 * TRANSACTION_REFERENCE_NOT_FOUND ends the loop with the full list and a null error. Any other
 * failure ends it through handleError, which still passes on the entries gathered so far.
 */
package io.mpos.core.common.obfuscated;

import bolts.Continuation;
import bolts.Task;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.processors.OnlineTransactionProcessor;
import io.mpos.shared.provider.listener.SubmitTransactionsBatchListener;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.offline.SubmittedTransaction;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class OfflineTransactionsSubmitter {

    private final OnlineTransactionProcessor processor;
    private final TransactionBackendApi transactionStore;
    private final SubmitTransactionsBatchListener listener;
    /**
     * Created once per submitter, so every round of a submit sends the same batch identifier; a
     * different identifier needs a new submitter.
     */
    private final String batchId;
    private List<Transaction> transactions;
    /**
     * Grows across rounds and is never cleared, so it holds every round's results; for example,
     * two rounds returning 10 and 3 entries give 13 at completion.
     */
    private List<SubmittedTransaction> submittedTransactions = new ArrayList<>();

    public OfflineTransactionsSubmitter(OnlineTransactionProcessor processor, TransactionBackendApi transactionStore,
                                        SubmitTransactionsBatchListener listener
    ) {
        this.processor = processor;
        this.transactionStore = transactionStore;
        this.listener = listener;

        this.batchId = new IdentifierGenerator().newUuid();
    }

    public void submit() {
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                queryTransactions();

                return null;
            }
        }).continueWith(new Continuation<Void, Void>() {

            @Override
            public Void then(Task<Void> task) throws Exception {
                // Catches exceptions thrown inside the background call and reports them through
                // handleError, so the listener still gets a completion.
                if (task.isCancelled() || task.isFaulted()) {
                    Exception exception = task.getError();
                    final DefaultMposError error = new DefaultMposError(exception);

                    handleError(error);
                }

                return null;
            }

        });
    }

    private void queryTransactions() {
        // The fetch and clearTransactions pass the same 0 and 10 arguments and should be changed
        // together.
        transactionStore.fetchTransactions(0, 10, true,
                new ResultCallback<List<Transaction>>() {
                    @Override
                    public void onSuccess(List<Transaction> results) {
                        onTransactionsQueried(results);
                    }

                    @Override
                    public void onFailure(MposError error) {
                        if (ErrorType.TRANSACTION_REFERENCE_NOT_FOUND == error.getErrorType()) {
                            completeEmpty();
                        } else {
                            handleError(error);
                        }
                    }
                }
        );
    }

    private void onTransactionsQueried(List<Transaction> transactions) {
        String message = "queried " + transactions.size() + " transactions";
        this.transactions = transactions;

        sendBatch();
    }

    private void sendBatch() {
        processor.submitTransactionsBatch(batchId, transactions, new SubmittedTransactionsListener() {

            @Override
            public void success(List<SubmittedTransaction> submittedTransactions) {
                String message = "submitted " + submittedTransactions.size() + " transactions";
                // Results are recorded before the delete, so they are still reported if deleting
                // the stored copies then fails.
                OfflineTransactionsSubmitter.this.submittedTransactions.addAll(submittedTransactions);

                clearTransactions(new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        onTransactionsCleared();
                    }

                    @Override
                    public void onFailure(MposError error) {
                        handleError(error);
                    }
                });
            }

            @Override
            public void failure(MposError e) {
                String message = "submission failure: " + e;

                handleError(e);
            }
        });
    }

    private void onTransactionsCleared() {
        queryTransactions();
    }

    private void clearTransactions(ResultCallback<Void> callback) {
        transactionStore.deleteTransactions(0, 10, callback);
    }

    private void completeEmpty() {
        listener.onSubmitTransactionsBatchCompleted(submittedTransactions, null);
    }

    private void handleError(MposError e) {
        // A malformed batch is not retried. SubmittedTransactionMapper turns the current round's
        // transactions into SubmittedTransaction entries, the stored copies are deleted with the
        // result ignored, and those entries join the list. Other errors leave storage untouched
        // and report only what earlier rounds returned.
        if (e.getErrorType() == ErrorType.SERVER_OFFLINE_BATCH_MALFORMED) {
            List<SubmittedTransaction> fallbackSubmissions = new SubmittedTransactionMapper(transactions).toSubmittedTransactions();
            clearTransactions(new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void result) {
                    // no-op
                }

                @Override
                public void onFailure(MposError error) {
                    // no-op
                }
            });

            submittedTransactions.addAll(fallbackSubmissions);
        }

        listener.onSubmitTransactionsBatchCompleted(submittedTransactions, e);
    }


}
