/*
 * Listens for the outcome of one incremental authorization and forwards it to a process state
 * controller. Each callback acts only when the parameters it receives equal the ones passed to the
 * constructor, so results for other processes are ignored. Both the approval and the failure path
 * end in complete. Complete closes the profiler measurement and notifies the controller that the
 * process is done. It then unregisters the listener and lowers the tracker's count of ongoing
 * non-card processes. An approved transaction is kept so it can be read later through
 * getTransaction.
 */
package io.mpos.provider.listener;

import io.mpos.core.common.obfuscated.TransactionTypeResolver;
import io.mpos.core.common.obfuscated.TransactionProcessStateController;
import io.mpos.core.common.obfuscated.ErrorTypeClassifier;
import io.mpos.errors.MposError;
import io.mpos.provider.Provider;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.transactionprovider.ProcessTracker;
import io.mpos.transactionprovider.TransactionProcessDetailsState;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.parameters.TransactionParameters;

public class DefaultIncrementalAuthorizationTransactionListener implements IncrementalAuthorizationTransactionListener {

    private final TransactionProcessStateController statusHandler;
    private final TransactionParameters transactionParameters;
    private final Profiler profiler;
    private final Provider provider;
    private final ProcessTracker processTracker;

    /**
     * Stays null until a matching approval arrives; a failure never sets it.
     */
    private Transaction transaction;

    public DefaultIncrementalAuthorizationTransactionListener(TransactionProcessStateController statusHandler,
                                         TransactionParameters transactionParameters,
                                         Profiler profiler,
                                         Provider provider,
                                         ProcessTracker processTracker) {
        this.statusHandler = statusHandler;
        this.transactionParameters = transactionParameters;
        this.profiler = profiler;
        this.provider = provider;
        this.processTracker = processTracker;
        this.transaction = null;
    }

    @Override
    public void onIncrementalAuthorizationTransactionApproved(TransactionParameters listenerTransactionParameters, Transaction listenerTransaction) {
        // Equality of the parameter objects decides whether this result belongs to the process
        // this listener was created for.
        if (transactionParameters.equals(listenerTransactionParameters)) {
            this.transaction = listenerTransaction;
            // The transaction is handed to the controller before the state update, and the update
            // names INCREMENTAL_AUTHORIZATION instead of deriving the type.
            statusHandler.setTransaction(listenerTransaction);
            statusHandler.updateStateWithTransactionType(TransactionProcessDetailsState.APPROVED, TransactionProcessDetailsStateDetails.APPROVED, TransactionType.INCREMENTAL_AUTHORIZATION);
            complete(listenerTransaction);
        }
    }

    @Override
    public void onIncrementalAuthorizationTransactionFailure(TransactionParameters listenerTransactionParameters, MposError error, Transaction listenerTransaction) {
        if (transactionParameters.equals(listenerTransactionParameters)) {
            // Retryability comes from classifying the error. The type is resolved from the
            // parameters rather than from the transaction, which complete accepts being null.
            boolean shouldTryAgain = ErrorTypeClassifier.isRetryableError(error);
            statusHandler.postError(error, shouldTryAgain, TransactionTypeResolver.resolve(listenerTransactionParameters));
            complete(listenerTransaction);
        }
    }

    public Transaction getTransaction() {
        return transaction;
    }

    /**
     * Picks the profiler note from the transaction's status, or a fixed text when there is no
     * transaction; an approved transaction yields "completed transaction with result : " followed
     * by its status.
     */
    private void complete(Transaction transaction) {
        String successInformation = transaction != null ?
                "completed transaction with result : " + transaction.getStatus() :
                "completed without transaction";
        profiler.endMeasurement(Profiler.Category.TRANSACTION_PROVIDER_TRANSACTION_PROCESS, successInformation);
        profiler.persistFromTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER);
        statusHandler.notifyCompleted();
        // Teardown runs last, after the controller was told of completion.
        teardown();
    }

    private void teardown() {
        // Runs once for each matching callback that reaches complete, so the count drops once per
        // delivered result.
        processTracker.decrementNonCardProcessOngoing();
        provider.removeIncrementalAuthorizationTransactionListener(this);
    }

}
