/*
 * Callbacks for one transaction's lifecycle: four final outcomes (approved, declined, aborted,
 * failure), a request for an action together with an object supporting it, and the outcome of an
 * abort request.
 */
package io.mpos.provider.listener;

import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.actionsupport.TransactionActionSupport;

public interface TransactionListener extends MposListener {

	void onTransactionApproved(Transaction transaction);
	void onTransactionDeclined(Transaction transaction);
	void onTransactionAborted(Transaction transaction);
	void onTransactionFailure(Transaction transaction, MposError error);
	
	void onTransactionActionRequired(Transaction transaction, TransactionAction action, TransactionActionSupport actionSupport);

	void onTransactionAbortSuccess(Transaction transaction);
	void onTransactionAbortFailure(Transaction transaction, MposError error);
}
