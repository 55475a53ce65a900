/*
 * Returns the result of a transaction lookup by session identifier to a
 * TransactionLookupWithSessionIdentifierListener, echoing the identifier that was searched. A null
 * error selects the success callback and a non-null one the failure callback.
 */
package io.mpos.shared.provider.listener;

import io.mpos.core.common.obfuscated.InternalEvent;
import io.mpos.errors.MposError;
import io.mpos.provider.listener.TransactionLookupWithSessionIdentifierListener;
import io.mpos.transactions.Transaction;

public class TransactionLookupWithSessionIdentifierInternalEvent extends InternalEvent<TransactionLookupWithSessionIdentifierListener> {

    String mLookupIdentifier;
    Transaction mTransaction;
    MposError mError;

    public TransactionLookupWithSessionIdentifierInternalEvent(String lookupIdentifier, Transaction transaction) {
        mLookupIdentifier = lookupIdentifier;
        mTransaction = transaction;
        mError = null;
    }

    /**
     * The transaction passed with an error is stored, but dispatch drops it, so a failed lookup
     * reports only the identifier and the error.
     */
    public TransactionLookupWithSessionIdentifierInternalEvent(String lookupIdentifier, Transaction transaction, MposError error) {
        mLookupIdentifier = lookupIdentifier;
        mTransaction = transaction;
        mError = error;
    }

    @Override
    public void dispatch(TransactionLookupWithSessionIdentifierListener listener) {
        if (mError == null) {
            listener.onTransactionLookupWithSessionIdentifierSuccess(mLookupIdentifier, mTransaction);
        } else {
            listener.onTransactionLookupWithSessionIdentifierFailure(mLookupIdentifier, mError);
        }
    }
}
