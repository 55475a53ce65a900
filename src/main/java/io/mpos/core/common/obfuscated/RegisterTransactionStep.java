/*
 * Registers a transaction with the provider and reports a RegisterTransactionResult. start
 * subscribes a TransactionRegisterListener and sends the request, and the provider answers
 * asynchronously through onRegisterSuccess or onRegisterFailure. Each ending path calls tearDown,
 * which removes the listener, before calling the CompletionCallback. Aborting only sets the
 * inherited aborted flag. That flag is checked before the request is sent and again when
 * registration succeeds, so an abort cannot cancel a request that is already in flight. On success
 * the transaction is stored on the shared controller, and on failure the error is posted there.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.provider.listener.TransactionRegisterListener;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.parameters.DefaultTransactionParameters;
import io.mpos.transactions.parameters.TransactionParameters;

public class RegisterTransactionStep extends BaseProcessStep implements Abortable {

    private final TransactionType transactionType;
    private final DefaultProvider provider;
    private final DefaultTransactionParameters transactionParameters;
    private CompletionCallback<RegisterTransactionResult> listener;
    /**
     * The success cast assumes the provider hands back a DefaultTransaction.
     */
    private TransactionRegisterListener registerListener = new TransactionRegisterListener() {
        @Override
        public void onTransactionRegisterSuccess(Transaction transaction) {
            onRegisterSuccess((DefaultTransaction) transaction);
        }

        @Override
        public void onTransactionRegisterFailure(MposError error) {
            onRegisterFailure(error);
        }
    };

    public RegisterTransactionStep(StepContext context, TransactionType transactionType, DefaultProvider provider, TransactionParameters transactionParameters) {
        super("RegisterOrLookupStep", context);
        this.transactionType = transactionType;
        this.provider = provider;
        // Throws ClassCastException at construction if the parameters are another
        // TransactionParameters implementation.
        this.transactionParameters = (DefaultTransactionParameters) transactionParameters;
    }

    public void start(final CompletionCallback<RegisterTransactionResult> listener) {
        super.begin();
        // An abort requested before start ends the step as ABORTED without contacting the
        // provider, and the callback parameter is used directly because the field is not set yet.
        if (aborted) {
            tearDown();
            listener.completed(new RegisterTransactionResult(ResultStatus.ABORTED));
            return;
        }
        this.listener = listener;

        // The listener is added before the request, so a reply delivered during
        // registerTransaction is not missed.
        provider.addTransactionRegisterListener(registerListener);
        register();

    }

    private void register() {
        stepName.log("registerTransaction");
        // Registration progress is posted before the request, so the process shows the registering
        // details while waiting.
        this.context.getContext().updateDetails(TransactionProcessDetailsStateDetails.INITIALIZING_TRANSACTION_REGISTERING, transactionType);
        this.provider.registerTransaction(transactionParameters);
    }

    private void onRegisterSuccess(DefaultTransaction transaction) {
        stepName.log("transactionRegisterSuccess");
        // The provider has already registered the transaction at this point; the ABORTED result
        // still carries it, but it is not stored on the context.
        if (aborted) {
            tearDown();
            listener.completed(new RegisterTransactionResult(ResultStatus.ABORTED, transaction));
            return;
        }
        context.getContext().setTransaction(transaction);
        tearDown();
        listener.completed(new RegisterTransactionResult(ResultStatus.SUCCESS, transaction));
    }


    private void onRegisterFailure(MposError error) {
        stepName.logWithError("transactionRegisterFailure", error);
        // A failure is posted to the shared controller as well as being returned to the caller.
        context.getContext().postError(error, false, transactionType);
        tearDown();
        listener.completed(new RegisterTransactionResult(ResultStatus.FAILED, error));
    }

    @Override
    public boolean requestAbort() {
        aborted = true;
        return true;
    }

    @Override
    public boolean canBeAborted() {
        return true;
    }

    @Override
    protected void tearDown() {
        super.tearDown();
        provider.removeTransactionRegisterListener(registerListener);
    }

    @Override
    public String toString() {
        return "RegisterTransactionStep{" +
                "transactionType=" + transactionType +
                ", provider=" + provider +
                ", transactionParameters=" + transactionParameters +
                ", listener=" + listener +
                ", transactionRegisterListener=" + registerListener +
                '}';
    }

    /**
     * Depending on the constructor, carries a status with either an error or a transaction, never
     * both.
     */
    public static class RegisterTransactionResult extends StepResult {

        private DefaultTransaction transaction;

        public RegisterTransactionResult(ResultStatus status) {
            this.status = status;
        }

        public RegisterTransactionResult(ResultStatus status, MposError error) {
            this.status = status;
            this.error = error;
        }

        public RegisterTransactionResult(ResultStatus status, DefaultTransaction transaction) {
            this.status = status;
            this.transaction = transaction;
        }

        public DefaultTransaction getTransaction() {
            return transaction;
        }
    }
}
