/*
 * Implements every offline transaction callback as an empty method, so an instance can be passed
 * wherever an OfflineTransactionListener is required but no event needs handling. It holds no
 * state, so one instance can serve any number of transactions.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.actionsupport.TransactionActionSupport;

public class EmptyOfflineTransactionListener implements OfflineTransactionListener {

    /**
     * The first three methods are declared by OfflineTransactionListener itself; the other seven
     * override methods inherited through TransactionListener.
     */
    @Override
    public void onTransactionFallback(Transaction transaction, DetectionState detectionState) {
        // no-op
    }

    @Override
    public void onTransactionAlternativeCardPresented(PaymentDetails paymentDetails) {
        // no-op
    }

    @Override
    public void onTransactionStartOver(Transaction transaction) {
        // no-op
    }

    @Override
    public void onTransactionApproved(Transaction transaction) {
        // no-op
    }

    @Override
    public void onTransactionDeclined(Transaction transaction) {
        // no-op
    }

    @Override
    public void onTransactionAborted(Transaction transaction) {
        // no-op
    }

    /**
     * Errors passed here are dropped without being logged or rethrown.
     */
    @Override
    public void onTransactionFailure(Transaction transaction, MposError error) {
        // no-op
    }

    @Override
    public void onTransactionActionRequired(Transaction transaction, TransactionAction action, TransactionActionSupport supportData) {
        // no-op
    }

    @Override
    public void onTransactionAbortSuccess(Transaction transaction) {
        // no-op
    }

    @Override
    public void onTransactionAbortFailure(Transaction transaction, MposError error) {
        // no-op
    }

}
