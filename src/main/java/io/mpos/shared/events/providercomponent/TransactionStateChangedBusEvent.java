/*
 * Carries one transaction state change, together with whether the transaction may still be
 * aborted, and hands it to a provider component listener when dispatched.
 */
package io.mpos.shared.events.providercomponent;

import io.mpos.provider.listener.ProviderComponentListener;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionState;

/**
 * Holds the onTransactionStateChange event and dispatches it to a listener.
 *
 */
public class TransactionStateChangedBusEvent extends ProviderComponentEvent {

    Transaction mTransaction;
    TransactionState mTransactionState = TransactionState.UNKNOWN;
    boolean mCanBeAborted;

    public TransactionStateChangedBusEvent(Transaction transaction, TransactionState transactionState, boolean canBeAborted) {
        mTransaction = transaction;
        // A null state is not stored, so the event keeps reporting UNKNOWN.
        if (transactionState != null) {
            mTransactionState = transactionState;
        }
        mCanBeAborted = canBeAborted;
    }

    @Override
    public void dispatch(ProviderComponentListener listener) {
        // Dispatching to a null listener does nothing.
        if (listener != null) {
            listener.onTransactionStateChange(mTransaction, mTransactionState, mCanBeAborted);
        }
    }
}
