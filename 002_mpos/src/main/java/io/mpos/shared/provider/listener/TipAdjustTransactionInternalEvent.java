/*
 * Carries a tip-adjust outcome to a TipAdjustTransactionListener. A success event holds the
 * parameters and the transaction, and a failure event holds the parameters and the error. dispatch
 * picks the failure callback whenever an error was stored, and that callback gets no transaction.
 */
package io.mpos.shared.provider.listener;

import io.mpos.core.common.obfuscated.r;
import io.mpos.errors.MposError;
import io.mpos.provider.listener.TipAdjustTransactionListener;
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.transactions.parameters.TransactionParameters;

public class TipAdjustTransactionInternalEvent extends r<TipAdjustTransactionListener> {

    private TransactionParameters transactionParameters;
    private BaseTransaction transaction;
    private MposError error;

    public TipAdjustTransactionInternalEvent(TransactionParameters transactionParameters, BaseTransaction transaction) {
        this.transactionParameters = transactionParameters;
        this.transaction = transaction;
    }

    /**
     * The transaction field stays null on this path.
     */
    public TipAdjustTransactionInternalEvent(TransactionParameters transactionParameters, MposError error) {
        this.transactionParameters = transactionParameters;
        this.error = error;
    }

    @Override
    public void dispatch(TipAdjustTransactionListener listener) {
        // A null listener makes dispatch return early instead of raising a NullPointerException at
        // the callback.
        if (listener == null) {
            return;
        }

        if (this.error == null) {
            listener.onTipAdjustTransactionApproved(this.transactionParameters, this.transaction);
        } else {
            listener.onTipAdjustTransactionFailure(this.transactionParameters, this.error);
        }
    }
}
