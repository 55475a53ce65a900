/*
 * Carries a refund outcome to a RefundTransactionListener as one of the three states in the nested
 * TransactionState enum. Both public constructors funnel into one private constructor. The first
 * takes a state and a transaction. The second fixes the state to FAILED and also keeps the
 * parameters and the error. dispatch switches on the state and calls exactly one callback.
 */
package io.mpos.shared.provider.listener;

import io.mpos.core.common.obfuscated.r;
import io.mpos.errors.MposError;
import io.mpos.provider.listener.RefundTransactionListener;
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.transactions.parameters.TransactionParameters;

public class RefundTransactionInternalEvent extends r<RefundTransactionListener> {

    TransactionState mState;
    BaseTransaction mTransaction;
    TransactionParameters mTransactionParameters;
    MposError mError;

    /**
     * Parameters and error stay null here. If FAILED is passed to this constructor, the failure
     * callback receives null for both.
     */
    public RefundTransactionInternalEvent(TransactionState state, BaseTransaction transaction) {
        this(state, transaction, null, null);
    }

    public RefundTransactionInternalEvent(TransactionParameters transactionParameters, MposError error, BaseTransaction transaction) {
        this(TransactionState.FAILED, transaction, transactionParameters, error);
    }

    private RefundTransactionInternalEvent(TransactionState state, BaseTransaction transaction, TransactionParameters transactionParameters, MposError error) {
        this.mState = state;
        this.mTransaction = transaction;
        this.mTransactionParameters = transactionParameters;
        this.mError = error;
    }

    @Override
    public void dispatch(RefundTransactionListener refundTransactionListener) {
        // Only the failure branch passes parameters and error. Approval and decline receive the
        // transaction alone.
        switch (this.mState) {
            case APPROVED:
                refundTransactionListener.onRefundTransactionApproved(this.mTransaction);
                break;
            case DECLINED:
                refundTransactionListener.onRefundTransactionDeclined(this.mTransaction);
                break;
            case FAILED:
                refundTransactionListener.onRefundTransactionFailure(this.mTransactionParameters, this.mError, this.mTransaction);
                break;
        }
    }

    public enum TransactionState {
        APPROVED,
        DECLINED,
        FAILED;

        private TransactionState() {
        }
    }
}
