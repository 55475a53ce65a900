/*
 * Carries one transaction lifecycle outcome to a TransactionListener, encoded by an optional
 * TransactionState and the mIsError flag. dispatch reads the state first and the flag second. The
 * flag therefore matters only when the state is null or ABORT, and with APPROVED, DECLINED,
 * ABORTED or ACTION_REQUIRED a stored error is ignored. Every constructor chains down to the
 * transaction-only one and then adds its own fields.
 */
package io.mpos.shared.provider.listener;

import io.mpos.core.common.obfuscated.r;
import io.mpos.errors.MposError;
import io.mpos.provider.listener.TransactionListener;
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.actionsupport.TransactionActionSupport;

/**
 * Internal event mechanism. This class describes a single event with parameters.
 */
public final class TransactionInternalEvent extends r<TransactionListener> {

    /**
     * Set to true only by the two error constructors. dispatch tests this flag rather than whether
     * mError is non-null, so passing a null error to those constructors still dispatches a
     * failure, with a null error.
     */
    boolean mIsError;
    TransactionState mState;

    BaseTransaction mTransaction;
    MposError mError;
    TransactionAction mAction;
    TransactionActionSupport mSupportData;

    /**
     * Constructor that takes only the transaction.
     *
     * @param transaction Transaction reference passed to the callback.
     */
    public TransactionInternalEvent(BaseTransaction transaction) {
        mTransaction = transaction;
    }
    
    /**
     * Constructor that takes in the error (onTransactionFailure).
     */
    public TransactionInternalEvent(BaseTransaction transaction, MposError error) {
        this(transaction);
        mError = error;
        mIsError = true;
    }
    
    /**
     * Constructor for non-error callbacks (onTransactionApproved, onTransactionDeclined).
     */
    public TransactionInternalEvent(TransactionState state, BaseTransaction transaction) {
        this(transaction);
        this.mState = state;
    }
    
    /**
     * Constructor for multi-state transactions and their non-error callback (onTransactionActionRequired).
     */
    public TransactionInternalEvent(TransactionState state, BaseTransaction transaction, TransactionAction action, TransactionActionSupport supportData) {
        this(state, transaction);
        this.mAction = action;
        this.mSupportData = supportData;
    }
    
    /**
     * Constructor for the error callback of the multi-state transactions (onTransactionAbortFailure).
     */
    public TransactionInternalEvent(TransactionState state, BaseTransaction transaction, MposError error) {
        this(state, transaction);
        this.mError = error;
        this.mIsError = true;
    }


    @Override
    public void dispatch(TransactionListener transactionListener) {
        // A null state means a plain failure. An event built from the transaction alone has
        // neither state nor error and calls no callback.
        if (mState == null) {
            if (mIsError)
                transactionListener.onTransactionFailure(mTransaction, mError);
        } else if (mState == TransactionState.ACTION_REQUIRED) {
            transactionListener.onTransactionActionRequired(mTransaction, mAction, mSupportData);
        } else if (mState == TransactionState.ABORT) {
            // ABORT is the only state that splits on the flag. For example, (ABORT, tx, error)
            // reaches onTransactionAbortFailure, while (ABORT, tx) reaches
            // onTransactionAbortSuccess.
            if (mIsError) {
                transactionListener.onTransactionAbortFailure(mTransaction, mError);
            } else {
                transactionListener.onTransactionAbortSuccess(mTransaction);
            }
        } else if (mState == TransactionState.APPROVED) {
            transactionListener.onTransactionApproved(mTransaction);
        } else if (mState == TransactionState.DECLINED) {
            transactionListener.onTransactionDeclined(mTransaction);
        } else if (mState == TransactionState.ABORTED) {
            transactionListener.onTransactionAborted(mTransaction);
        }
        
    }


    /**
     * No constant leads to onTransactionFailure, which is reached only when the state is null.
     */
    public enum TransactionState {
        ACTION_REQUIRED,  //onTransactionActionRequired
        ABORT,            //onTransactionAbortSuccess / onTransactionAbortFailure
        ABORTED,          //onTransactionAborted
        APPROVED,         //onTransactionApproved
        DECLINED;         //onTransactionDeclined
    }


}
