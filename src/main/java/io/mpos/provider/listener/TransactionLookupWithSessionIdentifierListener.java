/*
 * Outcome of a lookup by session identifier; both callbacks echo the identifier searched, so one
 * listener can tell lookups apart.
 */
package io.mpos.provider.listener;

import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;

public interface TransactionLookupWithSessionIdentifierListener extends MposListener {
	void onTransactionLookupWithSessionIdentifierSuccess(String sessionIdentifier, Transaction transaction);
	void onTransactionLookupWithSessionIdentifierFailure(String sessionIdentifier, MposError error);
}
