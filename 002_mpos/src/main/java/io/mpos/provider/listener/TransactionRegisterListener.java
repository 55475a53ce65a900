package io.mpos.provider.listener;

import io.mpos.errors.MposError;
import io.mpos.shared.transactions.BaseTransaction;

public interface TransactionRegisterListener extends MposListener {
	void onTransactionRegisterSuccess(BaseTransaction baseTransaction);
	/**
	 * Failure carries only the error; no transaction is passed.
	 */
	void onTransactionRegisterFailure(MposError error);
}
