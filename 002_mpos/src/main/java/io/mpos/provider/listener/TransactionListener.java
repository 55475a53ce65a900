package io.mpos.provider.listener;

import io.mpos.errors.MposError;
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.actionsupport.TransactionActionSupport;

public interface TransactionListener extends MposListener {

	void onTransactionApproved(BaseTransaction transaction);
	void onTransactionDeclined(BaseTransaction transaction);
	void onTransactionAborted(BaseTransaction transaction);
	void onTransactionFailure(BaseTransaction transaction, MposError error);
	
	/**
	 * Raised when the transaction needs an action from the caller; actionSupport holds the data
	 * for that action.
	 */
	void onTransactionActionRequired(BaseTransaction transaction, TransactionAction action, TransactionActionSupport actionSupport);

	/**
	 * These abort callbacks carry the transaction, unlike AbortTransactionListener.
	 */
	void onTransactionAbortSuccess(BaseTransaction transaction);
	void onTransactionAbortFailure(BaseTransaction transaction, MposError error);
}
