/*
 * Extends the general transaction listener with three offline-flow callbacks: a fallback with its
 * detection state, an alternative card being presented, and a transaction starting over.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.provider.listener.TransactionListener;
import io.mpos.transactions.Transaction;

public interface OfflineTransactionListener extends TransactionListener {

    void onTransactionFallback(Transaction transaction, DetectionState detectionState);

    void onTransactionAlternativeCardPresented(PaymentDetails paymentDetails);

    void onTransactionStartOver(Transaction transaction);
}
