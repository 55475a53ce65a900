/*
 * Uploads locally stored offline transactions to the server in rounds and reports the accumulated
 * results once to a SubmitTransactionsBatchListener. start moves to a background thread and calls
 * queryTransactions. Each fetched list is kept in the transactions field and sent with
 * submitTransactionsBatch. Its results are added to submittedTransactions, the stored entries are
 * deleted, and the fetch repeats. A fetch failing with TRANSACTION_REFERENCE_NOT_FOUND ends the
 * run with a null error. Any other failure goes to handleError, which reports what has been
 * submitted so far together with that error.
 */
package io.mpos.core.common.obfuscated;

import bolts.Continuation;
import bolts.Task;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.processors.OnlineTransactionProcessor;
import io.mpos.shared.provider.listener.SubmitTransactionsBatchListener;
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.shared.util.SuccessFailureListener;
import io.mpos.transactions.offline.SubmittedTransaction;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class TransactionsBatchSubmitter {

    private final OnlineTransactionProcessor transactionProcessor;
    private final TransactionStorage transactionStorage;
    private final SubmitTransactionsBatchListener listener;
    /**
     * Created once per submitter, so every round of the loop is sent under the same batch
     * identifier; a new identifier needs a new submitter.
     */
    private final String batchId;

    /**
     * Latest fetched list, read by submitTransactions and by the malformed-batch mapping in
     * handleError.
     */
    private List<BaseTransaction> transactions;
    /**
     * Grows across rounds and is never cleared, so the listener receives the results of every
     * round; for example, rounds returning 10 and then 4 results report 14.
     */
    private List<SubmittedTransaction> submittedTransactions = new ArrayList<>();

    public TransactionsBatchSubmitter(final OnlineTransactionProcessor transactionProcessor,
                                      final TransactionStorage transactionStorage,
                                      final SubmitTransactionsBatchListener listener) {
        this.transactionProcessor = transactionProcessor;
        this.transactionStorage = transactionStorage;
        this.listener = listener;
        this.batchId = new IdentifierGenerator().generateIdentifier();
    }

    public void start() {
        Task.callInBackground(new Callable<Object>() {
            @Override
            public Object call() {
                queryTransactions();
                return null;
            }
        }).continueWith(new Continuation<Object, Object>() {
            @Override
            public Object then(Task<Object> task) throws Exception {
                // Only errors thrown while queryTransactions itself runs fault this task; failures
                // reported later through the callbacks reach handleError directly.
                if (task.isCancelled() || task.isFaulted()) {
                    handleError(new DefaultMposError(task.getError()));
                }
                return null;
            }
        });
    }

    private void queryTransactions() {
        transactionStorage.listTransactions(0, 10, true, new SuccessFailureListener<List<BaseTransaction>>() {
            @Override
            public void onSuccess(final List<BaseTransaction> transactions) {
                String s = "queried " + transactions.size() + " transactions";
                TransactionsBatchSubmitter.this.transactions = transactions;
                submitTransactions();
            }

            @Override
            public void onFailure(MposError error) {
                if (ErrorType.TRANSACTION_REFERENCE_NOT_FOUND == error.getErrorType()) {
                    // no transactions stored, everything done
                    notifyCompleted();
                } else {
                    handleError(error);
                }
            }
        });
    }

    private void submitTransactions() {
        transactionProcessor.submitTransactionsBatch(batchId, this.transactions, new SubmittedTransactionsCallback() {
            @Override
            public void success(final List<SubmittedTransaction> submittedTransactions) {
                String s = "submitted " + submittedTransactions.size() + " transactions";
                // Results are recorded before the delete, so they are still reported if the delete
                // then fails.
                TransactionsBatchSubmitter.this.submittedTransactions.addAll(submittedTransactions);
                clearTransactions(new SuccessFailureListener<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        queryAgain();
                    }

                    @Override
                    public void onFailure(MposError error) {
                        handleError(error);
                    }

                    public void queryAgain() {
                        // query again to check for more transactions to submit
                        queryTransactions();
                    }
                });
            }

            @Override
            public void failure(final MposError error) {
                String s = "submission failure: " + error;
                handleError(error);
            }
        });
    }

    private void clearTransactions(SuccessFailureListener<Void> callback) {
        transactionStorage.deleteTransactions(0, 10, callback);
    }

    private void notifyCompleted() {
        listener.onSubmitTransactionsBatchCompleted(submittedTransactions, null);
    }

    private void handleError(MposError error) {
        // A malformed batch is treated as final. The last fetched transactions are turned into
        // SubmittedTransaction entries, removed from storage with the delete result ignored, and
        // reported alongside the error. Any other error leaves them stored for a later start.
        if (error.getErrorType() == ErrorType.SERVER_OFFLINE_BATCH_MALFORMED) {
            // map the rejected batch to submitted transactions
            List<SubmittedTransaction> submissionTransactions = new SubmittedTransactionMapper(transactions)
                    .toSubmittedTransactions();

            clearTransactions(new SuccessFailureListener<Void>() {
                @Override
                public void onSuccess(Void result) {
                    // nothing to do
                }

                @Override
                public void onFailure(MposError error) {
                    // ignore error
                }
            });

            submittedTransactions.addAll(submissionTransactions);
        }

        // The listener gets the error together with everything submitted in earlier rounds.
        listener.onSubmitTransactionsBatchCompleted(submittedTransactions, error);
    }

}
