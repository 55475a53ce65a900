/*
 * Supplies a FallbackTransactionListener whose overridden callbacks, both those from
 * TransactionListener and the fallback, alternative card and start-over ones, all do nothing.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.actionsupport.TransactionActionSupport;

/**
 * Use it where a listener is required but no events need handling; the class is not final, so a
 * subclass can override just the callbacks it cares about. The callbacks return immediately and
 * keep no state.
 */
public class EmptyTransactionListener implements FallbackTransactionListener {
    @Override
    public void onTransactionFallback(BaseTransaction transaction, FallbackReason fallbackReason) {

    }

    @Override
    public void onTransactionAlternativeCardPresented(PaymentDetails paymentDetails) {

    }

    @Override
    public void onTransactionApproved(BaseTransaction transaction) {

    }

    @Override
    public void onTransactionDeclined(BaseTransaction transaction) {

    }

    @Override
    public void onTransactionAborted(BaseTransaction transaction) {

    }

    @Override
    public void onTransactionFailure(BaseTransaction transaction, MposError error) {

    }

    @Override
    public void onTransactionActionRequired(BaseTransaction transaction, TransactionAction action, TransactionActionSupport supportData) {

    }

    @Override
    public void onTransactionAbortSuccess(BaseTransaction transaction) {

    }

    @Override
    public void onTransactionAbortFailure(BaseTransaction transaction, MposError error) {

    }

    @Override
    public void onTransactionStartOver(BaseTransaction transaction) {

    }
}
