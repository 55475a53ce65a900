/*
 * Drives the end of one incremental authorization for a single set of transaction parameters. Each
 * callback acts only when its parameters equal the ones given at construction. Approval stores the
 * transaction, hands it to the state tracker and sets state and details to APPROVED with type
 * INCREMENTAL_AUTHORIZATION. Failure reports the error, flagged as server-side or not. Both paths
 * then run complete(), which closes the profiler measurement, persists profiler data and notifies
 * the tracker, then lowers the non-card process count and unregisters this listener from the
 * provider.
 */
package io.mpos.provider.listener;

import io.mpos.core.common.obfuscated.ErrorMapping;
import io.mpos.core.common.obfuscated.InitialDetailsFactory;
import io.mpos.core.common.obfuscated.TransactionProcessStateTracker;
import io.mpos.errors.MposError;
import io.mpos.provider.Provider;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.transactionprovider.ProcessTracker;
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.transactionprovider.TransactionProcessDetailsState;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.parameters.TransactionParameters;

public class DefaultIncrementalAuthorizationTransactionListener implements IncrementalAuthorizationTransactionListener {
    private final TransactionProcessStateTracker statusHandler;
    private final TransactionParameters transactionParameters;
    private final Profiler profiler;
    private final Provider provider;
    private final ProcessTracker processTracker;

    /**
     * Null until a matching approval arrives; the failure path never sets it, so getTransaction
     * stays null after a failure.
     */
    private BaseTransaction transaction;

    public DefaultIncrementalAuthorizationTransactionListener(final TransactionProcessStateTracker statusHandler, final TransactionParameters transactionParameters, final Profiler profiler, final Provider provider, final ProcessTracker processTracker) {
        this.statusHandler = statusHandler;
        this.transactionParameters = transactionParameters;
        this.profiler = profiler;
        this.provider = provider;
        this.processTracker = processTracker;

        this.transaction = null;
    }

    @Override
    public void onIncrementalAuthorizationTransactionApproved(TransactionParameters transactionParameters, BaseTransaction transaction) {
        // Callbacks for other parameters do nothing here: no state update, no profiler call and no
        // unregistering.
        if (this.transactionParameters.equals(transactionParameters)) {
            this.transaction = transaction;
            this.statusHandler.setTransaction(transaction);
            this.statusHandler.updateStateWithTypeAndDetails(TransactionProcessDetailsState.APPROVED, TransactionProcessDetailsStateDetails.APPROVED, TransactionType.INCREMENTAL_AUTHORIZATION);

            complete(transaction);
        }
    }

    @Override
    public void onIncrementalAuthorizationTransactionFailure(TransactionParameters transactionParameters, MposError error, BaseTransaction transaction) {
        if (this.transactionParameters.equals(transactionParameters)) {
            boolean serverError = ErrorMapping.isServerError(error);

            // The transaction type comes from the parameters, not from the fixed
            // INCREMENTAL_AUTHORIZATION used on approval.
            this.statusHandler.updateWithError(error, serverError, InitialDetailsFactory.getTransactionType(transactionParameters));

            complete(transaction);
        }
    }

    public BaseTransaction getTransaction() {
        return transaction;
    }

    private void complete(BaseTransaction transaction) {
        // A null transaction gives the fixed "completed without transaction" text instead of a
        // status.
        String message = transaction != null ? "completed transaction with result : " + transaction.getStatus() : "completed without transaction";

        this.profiler.endMeasurement(Profiler.Category.TRANSACTION_PROVIDER_TRANSACTION_PROCESS, message);
        this.profiler.persistFromTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER);

        this.statusHandler.notifyCompleted();

        // Teardown runs after notifyCompleted, so the tracker hears of completion before the
        // listener leaves the provider.
        teardown();
    }

    private void teardown() {
        this.processTracker.decrementNonCardProcessOngoing();

        this.provider.removeIncrementalAuthorizationTransactionListener(this);
    }
}
