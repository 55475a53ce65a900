/*
 * Carries the result of looking up a transaction by session identifier to its listener, passing
 * the lookup identifier back with either outcome. dispatch sends success when mError is null and
 * otherwise sends failure with the identifier and the error. The failure callback receives no
 * transaction, even when one was stored.
 */
package io.mpos.shared.provider.listener;

import io.mpos.core.common.obfuscated.r;
import io.mpos.errors.MposError;
import io.mpos.provider.listener.TransactionLookupWithSessionIdentifierListener;
import io.mpos.shared.transactions.BaseTransaction;

public class TransactionLookupWithSessionIdentifierInternalEvent extends r<TransactionLookupWithSessionIdentifierListener> {

    String mLookupIdentifier;
    BaseTransaction mTransaction;
    MposError mError;

    public TransactionLookupWithSessionIdentifierInternalEvent(String mLookupIdentifier, BaseTransaction mTransaction) {
        this.mLookupIdentifier = mLookupIdentifier;
        this.mTransaction = mTransaction;
        this.mError = null;
    }

    /**
     * A transaction may be stored alongside the error, but only the identifier and the error are
     * forwarded on the failure path. A null error here still dispatches as success.
     */
    public TransactionLookupWithSessionIdentifierInternalEvent(String mLookupIdentifier, BaseTransaction mTransaction, MposError mError) {
        this.mLookupIdentifier = mLookupIdentifier;
        this.mTransaction = mTransaction;
        this.mError = mError;
    }

    @Override
    public void dispatch(TransactionLookupWithSessionIdentifierListener transactionLookupWithSIListener) {
        if (this.mError == null) {
            transactionLookupWithSIListener.onTransactionLookupWithSessionIdentifierSuccess(this.mLookupIdentifier, this.mTransaction);
        } else {
            transactionLookupWithSIListener.onTransactionLookupWithSessionIdentifierFailure(this.mLookupIdentifier, this.mError);
        }
    }
}
