/*
 * Carries the outcome of an incremental authorization to its listener. Both constructors keep the
 * transaction, so the failure callback receives it along with the parameters and the error.
 * dispatch chooses between approval and failure only by whether mError is null.
 */
package io.mpos.shared.provider.listener;

import io.mpos.core.common.obfuscated.r;
import io.mpos.errors.MposError;
import io.mpos.provider.listener.IncrementalAuthorizationTransactionListener;
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.transactions.parameters.TransactionParameters;

public class IncrementalAuthorizationTransactionInternalEvent extends r<IncrementalAuthorizationTransactionListener> {

    BaseTransaction mTransaction;
    TransactionParameters mTransactionParameters;
    MposError mError;

    /**
     * Leaves mError null, which is the marker dispatch reads as approval.
     */
    public IncrementalAuthorizationTransactionInternalEvent(TransactionParameters transactionParameters, BaseTransaction transaction) {
        this.mTransactionParameters = transactionParameters;
        this.mTransaction = transaction;
        this.mError = null;
    }

    /**
     * If the error passed here is null, the event dispatches as approved, because dispatch looks
     * only at mError and not at which constructor ran.
     */
    public IncrementalAuthorizationTransactionInternalEvent(TransactionParameters transactionParameters, MposError error, BaseTransaction transaction) {
        this.mTransactionParameters = transactionParameters;
        this.mTransaction = transaction;
        this.mError = error;
    }

    @Override
    public void dispatch(IncrementalAuthorizationTransactionListener IncrementalAuthorizationTransactionListener) {
        if (this.mError == null) {
            IncrementalAuthorizationTransactionListener.onIncrementalAuthorizationTransactionApproved(this.mTransactionParameters, this.mTransaction);
        } else {
            IncrementalAuthorizationTransactionListener.onIncrementalAuthorizationTransactionFailure(this.mTransactionParameters, this.mError, this.mTransaction);
        }
    }
}
