/*
 * Delivers the end state of a refund to a RefundTransactionListener, telling approval, decline and
 * failure apart rather than only success versus error. Both public constructors funnel into the
 * private one. The state-only form leaves the parameters and error null, while the error form
 * fixes the state to FAILED. dispatch switches on the stored state, so the callback follows the
 * state, not whether an error is present.
 */
package io.mpos.shared.provider.listener;

import io.mpos.core.common.obfuscated.InternalEvent;
import io.mpos.errors.MposError;
import io.mpos.provider.listener.RefundTransactionListener;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.parameters.TransactionParameters;

public class RefundTransactionInternalEvent extends InternalEvent<RefundTransactionListener> {

    /**
     * Passing FAILED to the state-only constructor still reaches the failure callback, but with
     * null parameters and a null error.
     */
    public enum TransactionState {
        APPROVED,
        DECLINED,
        FAILED
    }

    TransactionState mState;
    Transaction mTransaction;
    TransactionParameters mTransactionParameters;
    MposError mError;

    public RefundTransactionInternalEvent(TransactionState state, Transaction transaction) {
        this(state, transaction, null, null);
    }

    public RefundTransactionInternalEvent(TransactionParameters transactionParameters, MposError error, Transaction transaction) {
        this(TransactionState.FAILED, transaction, transactionParameters, error);
    }

    private RefundTransactionInternalEvent(TransactionState state, Transaction transaction, TransactionParameters transactionParameters, MposError error) {
        mState = state;
        mTransaction = transaction;
        mTransactionParameters = transactionParameters;
        mError = error;
    }

    @Override
    public void dispatch(RefundTransactionListener listener) {
        // A null state makes this enum switch throw a NullPointerException before any callback
        // runs.
        switch (mState) {
            case APPROVED:
                listener.onRefundTransactionApproved(mTransaction);
                break;
            case DECLINED:
                listener.onRefundTransactionDeclined(mTransaction);
                break;
            case FAILED:
                listener.onRefundTransactionFailure(mTransactionParameters, mError, mTransaction);
                break;
        }
    }
}
