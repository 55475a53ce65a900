/*
 * Carries a transaction, its new state and whether it can be aborted, and passes all three to a
 * ProviderComponentListener on dispatch; a null listener makes dispatch do nothing.
 */
package io.mpos.shared.events.providercomponent;

import io.mpos.provider.listener.ProviderComponentListener;
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.transactions.TransactionState;

public class TransactionStateChangedBusEvent extends ProviderComponentEvent {
    BaseTransaction mTransaction;
    TransactionState mTransactionState = TransactionState.UNKNOWN;
    boolean mCanBeAborted;

    public TransactionStateChangedBusEvent(BaseTransaction transaction, TransactionState transactionState, boolean canBeAborted) {
        mTransaction = transaction;
        // A null state leaves the UNKNOWN default in place, so listeners never receive a null
        // state.
        if (transactionState != null) {
            mTransactionState = transactionState;
        }
        mCanBeAborted = canBeAborted;
    }

    @Override
    public void dispatch(final ProviderComponentListener listener) {
        if (listener != null) {
            listener.onTransactionStateChange(mTransaction, mTransactionState, mCanBeAborted);
        }
    }
}
