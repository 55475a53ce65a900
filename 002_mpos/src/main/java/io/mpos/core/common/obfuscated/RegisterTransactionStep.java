/*
 * Registers a new transaction with the provider from the given parameters and reports the outcome
 * through a StepCallback. start subscribes a register listener and asks the provider to register.
 * Success stores the transaction on the process and failure records the error there; both remove
 * the listener before reporting. requestAbort only sets finished, so an abort is reported either
 * at start or when registration completes.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.provider.listener.TransactionRegisterListener;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.parameters.DefaultTransactionParameters;
import io.mpos.transactions.parameters.TransactionParameters;

public class RegisterTransactionStep extends AbstractProcessStep implements Abortable {

    private final TransactionType transactionType;
    private final DefaultProvider provider;
    private final DefaultTransactionParameters transactionParameters;
    private StepCallback<RegisterResult> listener;

    /**
     * Created with the step and added again on each start; it casts the registered transaction to
     * DefaultTransaction.
     */
    private TransactionRegisterListener transactionRegisterListener = new TransactionRegisterListener() {

        @Override
        public void onTransactionRegisterSuccess(BaseTransaction transaction) {
            onRegisterSuccess((DefaultTransaction) transaction);
        }

        @Override
        public void onTransactionRegisterFailure(MposError error) {
            onRegisterFailure(error);
        }
    };

    public RegisterTransactionStep(ProcessHolder processHolder, final TransactionType transactionType, final DefaultProvider provider, final TransactionParameters transactionParameters) {
        super("RegisterOrLookupStep", processHolder);
        this.transactionType = transactionType;
        this.provider = provider;
        // The parameters must be DefaultTransactionParameters, or this cast throws
        // ClassCastException during construction.
        this.transactionParameters = (DefaultTransactionParameters) transactionParameters;
    }

    public void start(final StepCallback<RegisterResult> callback) {
        super.startStep();
        // An abort requested before start ends the step at once with ABORTED through the given
        // callback, which is not stored, and the provider is never called.
        if (finished) {
            tearDownStep();
            callback.completed(new RegisterResult(ResultStatus.ABORTED));
            return;
        }
        this.listener = callback;

        provider.addTransactionRegisterListener(transactionRegisterListener);
        registerTransaction();

    }

    private void registerTransaction() {
        logger.log("registerTransaction");
        // The process moves to INITIALIZING_TRANSACTION_REGISTERING with the transaction type
        // before the provider request is sent.
        processHolder.getProcess().updateStateWithType(TransactionProcessDetailsStateDetails.INITIALIZING_TRANSACTION_REGISTERING, this.transactionType);

        provider.registerTransaction(transactionParameters);
    }

    private void onRegisterSuccess(final DefaultTransaction transaction) {
        logger.log("transactionRegisterSuccess");
        // If an abort arrived while registering, the result is ABORTED but still carries the
        // registered transaction, and the process is not given that transaction.
        if (finished) {
            tearDownStep();
            listener.completed(new RegisterResult(ResultStatus.ABORTED, transaction));
            return;
        }
        processHolder.getProcess().setTransaction(transaction);

        tearDownStep();
        listener.completed(new RegisterResult(ResultStatus.SUCCESS, transaction));

    }

    private void onRegisterFailure(MposError error) {
        logger.log("transactionRegisterFailure", error);
        // The FAILED result carries the error and no transaction.
        processHolder.getProcess().updateWithError(error, false, transactionType);
        tearDownStep();
        listener.completed(new RegisterResult(ResultStatus.FAILED, error));

    }

    @Override
    public boolean requestAbort() {
        // Does not cancel a registration already sent; it only marks the step so the pending
        // result becomes ABORTED.
        finished = true;
        return true;
    }

    @Override
    public boolean canBeAborted() {
        return true;
    }

    @Override
    protected void tearDownStep() {
        super.tearDownStep();

        provider.removeTransactionRegisterListener(transactionRegisterListener);
    }

    @Override
    public String toString() {
        return "RegisterTransactionStep{" +
                "transactionType=" + transactionType +
                ", provider=" + provider +
                ", transactionParameters=" + transactionParameters +
                ", listener=" + listener +
                ", transactionRegisterListener=" + transactionRegisterListener +
                '}';
    }

    /**
     * Result of registration: status alone for an early abort, with the error on failure, or with
     * the transaction on success or late abort.
     */
    public static class RegisterResult extends StepResult {

        private DefaultTransaction transaction;

        public RegisterResult(ResultStatus status) {
            this.status = status;
        }

        public RegisterResult(ResultStatus status, MposError error) {
            this.status = status;
            this.error = error;
        }

        public RegisterResult(ResultStatus status, DefaultTransaction transaction) {
            this.status = status;
            this.transaction = transaction;
        }

        public DefaultTransaction getTransaction() {
            return transaction;
        }


    }
}
