/*
 * Capture outcome callbacks, each echoing the parameters the capture was started with; only
 * approval carries the resulting transaction.
 */
package io.mpos.provider.listener;

import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.parameters.TransactionParameters;

public interface CaptureTransactionListener extends MposListener {
	void onCaptureTransactionApproved(TransactionParameters transactionParameters, Transaction transaction);
	void onCaptureTransactionFailure(TransactionParameters transactionParameters, MposError error);
}
