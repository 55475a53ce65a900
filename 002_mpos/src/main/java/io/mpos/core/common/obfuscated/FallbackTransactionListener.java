/*
 * Extends TransactionListener with three extra callbacks: a transaction falling back with a
 * FallbackReason, an alternative card being presented, and a transaction starting over.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.provider.listener.TransactionListener;
import io.mpos.shared.transactions.BaseTransaction;

public interface FallbackTransactionListener extends TransactionListener {
    void onTransactionFallback(BaseTransaction transaction, FallbackReason fallbackReason);
    void onTransactionAlternativeCardPresented(PaymentDetails paymentDetails);
    void onTransactionStartOver(BaseTransaction transaction);
}
