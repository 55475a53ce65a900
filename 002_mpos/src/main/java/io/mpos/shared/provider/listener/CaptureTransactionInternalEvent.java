/*
 * Carries the outcome of a capture to a CaptureTransactionListener. One constructor records an
 * approved capture with its transaction, and the other records a failure with its error. dispatch
 * picks the callback only by whether an error is set, and passes the transaction parameters to
 * either callback.
 */
package io.mpos.shared.provider.listener;

import io.mpos.core.common.obfuscated.r;
import io.mpos.errors.MposError;
import io.mpos.provider.listener.CaptureTransactionListener;
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.transactions.parameters.TransactionParameters;

public class CaptureTransactionInternalEvent extends r<CaptureTransactionListener> {

    TransactionParameters mTransactionParameters;
    BaseTransaction mTransaction;
    MposError mError;

    public CaptureTransactionInternalEvent(TransactionParameters mTransactionParameters, BaseTransaction mTransaction) {
        this.mTransactionParameters = mTransactionParameters;
        this.mTransaction = mTransaction;
        this.mError = null;
    }

    /**
     * mTransaction stays null here. The failure callback takes no transaction, so nothing reads it
     * on this path.
     */
    public CaptureTransactionInternalEvent(TransactionParameters mTransactionParameters, MposError mError) {
        this.mTransactionParameters = mTransactionParameters;
        this.mError = mError;
    }

    @Override
    public void dispatch(CaptureTransactionListener captureTransactionListener) {
        if (this.mError == null) {
            captureTransactionListener.onCaptureTransactionApproved(this.mTransactionParameters, this.mTransaction);
        } else {
            captureTransactionListener.onCaptureTransactionFailure(this.mTransactionParameters, this.mError);
        }
    }
}
