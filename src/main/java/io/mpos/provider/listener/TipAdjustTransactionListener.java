package io.mpos.provider.listener;

import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.parameters.TransactionParameters;

/**
 * Listener for callbacks of tip adjust transactions.
 *
 */
public interface TipAdjustTransactionListener extends MposListener {
	
	/**
	 * Callback for an approved tip adjust transaction.
	 * 
	 * @param transactionParameters Parameter object for the transaction that was scheduled
	 * @param baseTransaction The processed tip adjust transaction
	 */
	void onTipAdjustTransactionApproved(TransactionParameters transactionParameters, Transaction baseTransaction);
	
	/**
	 * Callback for a tip adjust transaction that was not approved.
	 * 
	 * @param transactionParameters Parameter object for the transaction that was scheduled
	 * @param error Error reference object for the decline
	 */
	void onTipAdjustTransactionFailure(TransactionParameters transactionParameters, MposError error);
}
