package io.mpos.provider.listener;

import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;
import io.mpos.transactionprovider.FilterParameters;

import java.util.List;

/**
 * Listener for callbacks of methods performing queries for transactions in mPOS.
 *
 */
public interface QueryTransactionsListener extends MposListener {
	/**
	 * Callback for queries that are successful.
	 * 
	 * @param filterParameters Filter parameters for reference
	 * @param descending Flag indicating a descending or ascending order of results
	 * @param skipRecords Number of items skipped from the result
	 * @param numberOfRecords Maximum number of items received
	 * @param transactions List of transactions representing the search result
	 */
	void onQueryTransactionsSuccess(FilterParameters filterParameters, boolean descending, int skipRecords, int numberOfRecords, List<Transaction> transactions);
	
	/**
	 * Callback for queries that fail and have thrown an error.
	 * 
	 * @param filterParameters Filter parameters for reference
	 * @param descending Flag indicating a descending or ascending order of results
	 * @param skipRecords Number of items skipped from the result
	 * @param numberOfRecords Maximum number of items received
	 * @param error Error reference object
	 */
	void onQueryTransactionsFailure(FilterParameters filterParameters, boolean descending, int skipRecords, int numberOfRecords, MposError error);
}
