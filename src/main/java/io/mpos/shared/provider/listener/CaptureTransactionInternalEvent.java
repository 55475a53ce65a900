/*
 * Carries the outcome of a capture request to a CaptureTransactionListener. One constructor
 * records the captured transaction and the other an error, and dispatch later picks the matching
 * callback. The request parameters are passed back in both cases, so the listener can tie the
 * result to its request.
 */
package io.mpos.shared.provider.listener;

import io.mpos.core.common.obfuscated.InternalEvent;
import io.mpos.errors.MposError;
import io.mpos.provider.listener.CaptureTransactionListener;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.parameters.TransactionParameters;

public class CaptureTransactionInternalEvent extends InternalEvent<CaptureTransactionListener> {

    TransactionParameters mTransactionParameters;
    Transaction mTransaction;
    MposError mError;

    public CaptureTransactionInternalEvent(TransactionParameters transactionParameters, Transaction transaction) {
        mTransactionParameters = transactionParameters;
        mTransaction = transaction;
        mError = null;
    }

    public CaptureTransactionInternalEvent(TransactionParameters transactionParameters, MposError error) {
        mTransactionParameters = transactionParameters;
        mError = error;
    }

    @Override
    public void dispatch(CaptureTransactionListener listener) {
        // The choice rests only on mError. Passing a null error to the error constructor therefore
        // reaches the approved callback with a null transaction.
        if (mError == null) {
            listener.onCaptureTransactionApproved(mTransactionParameters, mTransaction);
        } else {
            listener.onCaptureTransactionFailure(mTransactionParameters, mError);
        }
    }
}
