package io.mpos.provider.listener;

import io.mpos.errors.MposError;
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.transactions.parameters.TransactionParameters;

public interface RefundTransactionListener extends MposListener {
	void onRefundTransactionApproved(BaseTransaction transaction);
	void onRefundTransactionDeclined(BaseTransaction transaction);
	/**
	 * Only failure passes the parameters; the approved and declined callbacks identify the refund
	 * by its transaction alone.
	 */
	void onRefundTransactionFailure(TransactionParameters transactionParameters, MposError error, BaseTransaction transaction);
}
