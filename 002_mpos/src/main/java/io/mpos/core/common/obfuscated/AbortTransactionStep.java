/*
 * Aborts one transaction through the provider and reports the outcome to a step callback. abort
 * starts the step, stores the callback, registers an internal transaction listener on the provider
 * and then asks the provider to abort. Aborted and abort-success events become a SUCCESS result
 * carrying the transaction. Failure and abort-failure events become a FAILED result carrying the
 * error. Either handler tears the step down first, which unregisters the listener, and only then
 * calls the callback.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.provider.Provider;
import io.mpos.provider.listener.TransactionListener;
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.transactions.AbortReason;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.actionsupport.TransactionActionSupport;

public class AbortTransactionStep extends AbstractProcessStep {

    private final Provider provider;

    /**
     * Callback for the abort in progress. abort sets it and both handlers read it, so abort must
     * run before any of the listener's events can be handled.
     */
    private StepCallback<AbortStepResult> listener2;

    public AbortTransactionStep(Provider provider, ProcessHolder processHolder) {
        super("AbortTransactionStep", processHolder);
        this.provider = provider;
    }

    /**
     * Approved, declined and action-required events are ignored. Only the aborted, failure,
     * abort-success and abort-failure events end the step.
     */
    private final TransactionListener transactionListener = new TransactionListener() {

        @Override
        public void onTransactionApproved(BaseTransaction transaction) {
        }

        @Override
        public void onTransactionDeclined(BaseTransaction transaction) {
        }

        @Override
        public void onTransactionAborted(BaseTransaction transaction) {
            handleAborted(transaction);
        }

        @Override
        public void onTransactionFailure(BaseTransaction transaction, MposError error) {
            handleFailed(transaction, error);
        }

        @Override
        public void onTransactionActionRequired(BaseTransaction transaction,
                                                TransactionAction action,
                                                TransactionActionSupport supportData) {
        }

        @Override
        public void onTransactionAbortSuccess(BaseTransaction transaction) {
            handleAborted(transaction);
        }

        @Override
        public void onTransactionAbortFailure(BaseTransaction transaction, MposError error) {
            handleFailed(transaction, error);
        }
    };

    public void abort(BaseTransaction transaction, AbortReason reason, StepCallback<AbortStepResult> listener) {
        super.startStep();

        this.listener2 = listener;

        // The listener is registered before the abort request, so an event raised while
        // abortTransaction is still running is received too.
        this.provider.addTransactionListener(this.transactionListener);
        this.provider.abortTransaction(transaction, reason);
    }

    @Override
    protected void tearDownStep() {
        super.tearDownStep();

        // The listener is removed after the base teardown, so later provider events are no longer
        // routed to handleAborted or handleFailed.
        this.provider.removeTransactionListener(this.transactionListener);
    }

    private void handleAborted(BaseTransaction transaction) {
        logger.log("completedSuccess", transaction);
        tearDownStep();
        this.listener2.completed(new AbortStepResult(ResultStatus.SUCCESS, transaction));
    }

    private void handleFailed(BaseTransaction transaction, MposError error) {
        logger.log("completedFailed", transaction, error);
        tearDownStep();
        // The FAILED result is built from the error alone, so its transaction field is left null.
        this.listener2.completed(new AbortStepResult(ResultStatus.FAILED, error));
    }

    @Override
    public String toString() {
        return "AbortTransactionStep{" +
                "provider=" + provider +
                ", listener=" + listener2 +
                ", transactionListener=" + transactionListener +
                '}';
    }

    /**
     * Carries either the aborted transaction for SUCCESS or the error for FAILED; status and error
     * are inherited fields set directly by the constructors.
     */
    public static class AbortStepResult extends StepResult {
        private BaseTransaction transaction;

        public AbortStepResult(ResultStatus success, MposError error) {
            this.status = success;
            this.error = error;
        }

        public AbortStepResult(ResultStatus success, BaseTransaction transaction) {
            this.status = success;
            this.transaction = transaction;
        }
    }
}
