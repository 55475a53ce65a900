/*
 * Reports to a TransactionRegisterListener whether registering a transaction succeeded. Each
 * constructor stores one result: the transaction or the error.
 */
package io.mpos.shared.provider.listener;

import io.mpos.core.common.obfuscated.InternalEvent;
import io.mpos.errors.MposError;
import io.mpos.provider.listener.TransactionRegisterListener;
import io.mpos.transactions.Transaction;

public class TransactionRegisterInternalEvent extends InternalEvent<TransactionRegisterListener> {

    Transaction mTransaction;
    MposError mError;
    boolean mIsError;

    public TransactionRegisterInternalEvent(Transaction transaction) {
        mTransaction = transaction;
    }

    public TransactionRegisterInternalEvent(MposError error) {
        mError = error;
        // The flag, not the error value, drives dispatch, so an event built with a null error
        // still goes to the failure callback.
        mIsError = true;
    }

    @Override
    public void dispatch(TransactionRegisterListener listener) {
        if (mIsError) {
            listener.onTransactionRegisterFailure(mError);
        } else {
            listener.onTransactionRegisterSuccess(mTransaction);
        }
    }
}
