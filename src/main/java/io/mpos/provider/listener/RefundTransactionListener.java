/*
 * Refund outcome callbacks: approval and decline pass only the transaction, while failure also
 * gives the parameters and the error.
 */
package io.mpos.provider.listener;

import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.parameters.TransactionParameters;

public interface RefundTransactionListener extends MposListener {
	void onRefundTransactionApproved(Transaction transaction);
	void onRefundTransactionDeclined(Transaction transaction);
	void onRefundTransactionFailure(TransactionParameters transactionParameters, MposError error, Transaction transaction);
}
