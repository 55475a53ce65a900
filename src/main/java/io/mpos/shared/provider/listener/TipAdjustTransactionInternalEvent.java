/*
 * Carries the result of a tip adjustment to a TipAdjustTransactionListener, storing either the
 * adjusted transaction or an error alongside the request parameters. dispatch checks the error to
 * choose between approval and failure.
 */
package io.mpos.shared.provider.listener;

import io.mpos.core.common.obfuscated.InternalEvent;
import io.mpos.errors.MposError;
import io.mpos.provider.listener.TipAdjustTransactionListener;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.parameters.TransactionParameters;

public class TipAdjustTransactionInternalEvent extends InternalEvent<TipAdjustTransactionListener> {

    private TransactionParameters transactionParameters;
    private Transaction transaction;
    private MposError error;

    public TipAdjustTransactionInternalEvent(TransactionParameters transactionParameters, Transaction transaction) {
        this.transactionParameters = transactionParameters;
        this.transaction = transaction;
    }

    /**
     * The transaction field stays null on this path, so a failure reaches the listener without a
     * transaction.
     */
    public TipAdjustTransactionInternalEvent(TransactionParameters transactionParameters, MposError error) {
        this.transactionParameters = transactionParameters;
        this.error = error;
    }

    @Override
    public void dispatch(TipAdjustTransactionListener listener) {
        // Unlike the other events here, a null listener is ignored rather than failing on the
        // callback.
        if (listener == null) {
            return;
        }

        if (error == null) {
            listener.onTipAdjustTransactionApproved(transactionParameters, transaction);
        } else {
            listener.onTipAdjustTransactionFailure(transactionParameters, error);
        }
    }

}
