/*
 * Wraps the result of an incremental authorization so it can be handed to an
 * IncrementalAuthorizationTransactionListener. One constructor records success and the other an
 * error, and dispatch picks the callback by whether the error is null. Unlike the capture event,
 * the transaction travels with failures as well, so the listener sees the transaction either way.
 */
package io.mpos.shared.provider.listener;

import io.mpos.core.common.obfuscated.InternalEvent;
import io.mpos.errors.MposError;
import io.mpos.provider.listener.IncrementalAuthorizationTransactionListener;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.parameters.TransactionParameters;

public class IncrementalAuthorizationTransactionInternalEvent extends InternalEvent<IncrementalAuthorizationTransactionListener> {

    Transaction mTransaction;
    TransactionParameters mTransactionParameters;
    MposError mError;

    public IncrementalAuthorizationTransactionInternalEvent(TransactionParameters transactionParameters, Transaction transaction) {
        mTransactionParameters = transactionParameters;
        mTransaction = transaction;
        mError = null;
    }

    public IncrementalAuthorizationTransactionInternalEvent(TransactionParameters transactionParameters, MposError error, Transaction transaction) {
        mTransactionParameters = transactionParameters;
        mTransaction = transaction;
        mError = error;
    }

    @Override
    public void dispatch(IncrementalAuthorizationTransactionListener listener) {
        // A null error means approval, even when it comes through the three-argument constructor.
        if (mError == null) {
            listener.onIncrementalAuthorizationTransactionApproved(mTransactionParameters, mTransaction);
        } else {
            listener.onIncrementalAuthorizationTransactionFailure(mTransactionParameters, mError, mTransaction);
        }
    }
}
