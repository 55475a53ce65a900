/*
 * Aborts one transaction through a provider and reports the outcome once through a completion
 * callback. execute marks the step started, keeps the callback, registers a transaction listener
 * on the provider and only then asks the provider to abort. The plain aborted and failure events
 * and the abort-specific success and failure events all funnel into two handlers. Each handler
 * logs, tears the step down and delivers a Result. Teardown unregisters the listener and clears
 * the started flag inherited from BaseProcessStep.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.provider.Provider;
import io.mpos.provider.listener.TransactionListener;
import io.mpos.transactions.AbortReason;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.actionsupport.TransactionActionSupport;

public class AbortTransactionStep extends BaseProcessStep {

    private final Provider provider;
    /**
     * Set on each execute call and read only by the two completion handlers.
     */
    private CompletionCallback<AbortTransactionStep.Result> listener;

    public AbortTransactionStep(Provider provider, StepContext context) {
        super("AbortTransactionStep", context);
        this.provider = provider;
    }

    public void execute(final Transaction transaction, AbortReason abortReason, final CompletionCallback<AbortTransactionStep.Result> listener) {
        super.begin();
        this.listener = listener;

        // Registering before abortTransaction lets events raised during that call still reach this
        // step.
        provider.addTransactionListener(transactionListener);
        provider.abortTransaction(transaction, abortReason);
    }

    @Override
    protected void tearDown() {
        super.tearDown();
        provider.removeTransactionListener(transactionListener);
    }

    /**
     * Instance field initializers run before the constructor body, so this same object exists by
     * the time execute adds it and tearDown removes it.
     */
    private final TransactionListener transactionListener = new TransactionListener() {
        @Override
        public void onTransactionApproved(Transaction transaction) {
            //not needed here
        }
        @Override
        public void onTransactionDeclined(Transaction transaction) {
            //not needed here
        }

        @Override
        public void onTransactionAborted(Transaction transaction) {
            onAbortSuccess(transaction);
        }

        @Override
        public void onTransactionFailure(Transaction transaction, MposError error) {
            onAbortFailure(transaction, error);
        }

        @Override
        public void onTransactionActionRequired(Transaction transaction, TransactionAction action, TransactionActionSupport actionSupport) {
            //not needed here
        }

        @Override
        public void onTransactionAbortSuccess(Transaction transaction) {
            onAbortSuccess(transaction);
        }

        @Override
        public void onTransactionAbortFailure(Transaction transaction, MposError error) {
            onAbortFailure(transaction, error);
        }

    };

    private void onAbortSuccess(Transaction transaction) {
        this.stepName.logWithTransaction("completedSuccess", transaction);
        // Teardown comes before the callback, so the listener is already removed and started is
        // cleared when the caller reacts. A caller can therefore execute the step again from
        // inside the callback without begin throwing.
        tearDown();
        listener.completed(new AbortTransactionStep.Result(ResultStatus.SUCCESS, transaction));
    }

    private void onAbortFailure(Transaction transaction, MposError error) {
        this.stepName.logWithTransactionAndError("completedFailed", transaction, error);
        tearDown();
        // A failure result carries only the error; its transaction stays null.
        listener.completed(new AbortTransactionStep.Result(ResultStatus.FAILED, error));
    }

    /**
     * The transaction constructor builds success results and the error constructor builds failure
     * results, so getTransaction is non-null only on success.
     */
    public static class Result extends StepResult {


        private Transaction transaction;

        public Result(ResultStatus status, MposError error) {
            this.status = status;
            this.error = error;
        }

        public Result(ResultStatus status, Transaction transaction) {
            this.status = status;
            this.transaction = transaction;
        }

        public Transaction getTransaction() {
            return transaction;
        }

    }

    @Override
    public String toString() {
        return "AbortTransactionStep{" +
                "provider=" + provider +
                ", listener=" + listener +
                ", transactionListener=" + transactionListener +
                '}';
    }
}
