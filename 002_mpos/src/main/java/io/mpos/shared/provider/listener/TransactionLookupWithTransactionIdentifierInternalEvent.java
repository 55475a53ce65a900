/*
 * Carries the result of a lookup by transaction identifier to a
 * TransactionLookupWithTransactionIdentifierListener and echoes the identifier to whichever
 * callback runs. The choice rests only on mError: null gives success with the transaction, and
 * non-null gives failure with the error.
 */
package io.mpos.shared.provider.listener;

import io.mpos.core.common.obfuscated.r;
import io.mpos.errors.MposError;
import io.mpos.provider.listener.TransactionLookupWithTransactionIdentifierListener;
import io.mpos.shared.transactions.BaseTransaction;

public class TransactionLookupWithTransactionIdentifierInternalEvent extends r<TransactionLookupWithTransactionIdentifierListener> {

    String mLookupIdentifier;
    BaseTransaction mTransaction;
    MposError mError;

    public TransactionLookupWithTransactionIdentifierInternalEvent(String mLookupIdentifier, BaseTransaction mTransaction) {
        this.mLookupIdentifier = mLookupIdentifier;
        this.mTransaction = mTransaction;
        this.mError = null;
    }

    /**
     * This constructor accepts a transaction, but the failure callback does not receive it, so it
     * stays on the event and is not delivered.
     */
    public TransactionLookupWithTransactionIdentifierInternalEvent(String mLookupIdentifier, BaseTransaction mTransaction, MposError mError) {
        this.mLookupIdentifier = mLookupIdentifier;
        this.mTransaction = mTransaction;
        this.mError = mError;
    }

    @Override
    public void dispatch(TransactionLookupWithTransactionIdentifierListener transactionLookupWithTIListener) {
        if (this.mError == null) {
            transactionLookupWithTIListener.onTransactionLookupWithTransactionIdentifierSuccess(this.mLookupIdentifier, this.mTransaction);
        } else {
            transactionLookupWithTIListener.onTransactionLookupWithTransactionIdentifierFailure(this.mLookupIdentifier, this.mError);
        }
    }
}
