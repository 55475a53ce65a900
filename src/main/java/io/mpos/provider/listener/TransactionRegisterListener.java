/*
 * Register outcome callbacks: success hands back the transaction, and failure gives only the
 * error.
 */
package io.mpos.provider.listener;

import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;

public interface TransactionRegisterListener extends MposListener {
	void onTransactionRegisterSuccess(Transaction baseTransaction);
	void onTransactionRegisterFailure(MposError error);
}
