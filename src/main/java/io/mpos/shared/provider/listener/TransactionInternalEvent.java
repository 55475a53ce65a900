/*
 * Represents one step of a payment transaction's lifecycle for a TransactionListener. A step is a
 * required action, an abort attempt and its result, the transaction ending aborted, approved or
 * declined, or a plain failure. Constructors chain through the transaction-only one. Those taking
 * an error also set mIsError, which dispatch reads instead of testing the error for null. dispatch
 * branches first on whether a state is set, then on the state itself.
 */
package io.mpos.shared.provider.listener;

import io.mpos.core.common.obfuscated.InternalEvent;
import io.mpos.errors.MposError;
import io.mpos.provider.listener.TransactionListener;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.actionsupport.TransactionActionSupport;

public final class TransactionInternalEvent extends InternalEvent<TransactionListener>  {

    /**
     * ABORT reports the result of an abort request, with success or failure decided by mIsError.
     * ABORTED reports that the transaction itself ended aborted.
     */
    public enum TransactionState {
        ACTION_REQUIRED,
        ABORT,
        ABORTED,
        APPROVED,
        DECLINED
    }

    boolean mIsError;
    TransactionState mState;
    Transaction mTransaction;
    MposError mError;
    TransactionAction mAction;
    TransactionActionSupport mSupportData;

    /**
     * Used alone, this constructor leaves the state null and mIsError false, so dispatch makes no
     * callback at all.
     */
    public TransactionInternalEvent(Transaction transaction) {
        mTransaction = transaction;
    }

    // Without a state, only the error is dispatched, as a transaction failure.
    public TransactionInternalEvent(Transaction transaction, MposError error) {
        this(transaction);
        mError = error;
        mIsError = true;
    }

    public TransactionInternalEvent(TransactionState state, Transaction transaction) {
        this(transaction);
        mState = state;
    }

    /**
     * Only ACTION_REQUIRED reads the action and support data; with any other state they are
     * ignored.
     */
    public TransactionInternalEvent(TransactionState state, Transaction transaction, TransactionAction action, TransactionActionSupport supportData) {
        this(state, transaction);
        mAction = action;
        mSupportData = supportData;
    }

    /**
     * mIsError matters only for ABORT and for a missing state. For example, APPROVED with an error
     * still reaches onTransactionApproved.
     */
    public TransactionInternalEvent(TransactionState state, Transaction transaction, MposError error) {
        this(state, transaction);
        mError = error;
        mIsError = true;
    }

    @Override
    public void dispatch(TransactionListener listener) {
        if (mState == null) {
            if (mIsError) {
                listener.onTransactionFailure(mTransaction, mError);
            }
        } else if (mState == TransactionState.ACTION_REQUIRED) {
            listener.onTransactionActionRequired(mTransaction, mAction, mSupportData);
        } else if (mState == TransactionState.ABORT) {
            if (mIsError) {
                listener.onTransactionAbortFailure(mTransaction, mError);
            } else {
                listener.onTransactionAbortSuccess(mTransaction);
            }
        } else if (mState == TransactionState.APPROVED) {
            listener.onTransactionApproved(mTransaction);
        } else if (mState == TransactionState.DECLINED) {
            listener.onTransactionDeclined(mTransaction);
        } else if (mState == TransactionState.ABORTED) {
            listener.onTransactionAborted(mTransaction);
        }
    }

}
