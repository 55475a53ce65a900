/*
 * Outcome of a lookup by transaction identifier: success gives the identifier and the found
 * transaction, failure gives the identifier and the error.
 */
package io.mpos.provider.listener;

import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;

public interface TransactionLookupWithTransactionIdentifierListener extends MposListener {
	void onTransactionLookupWithTransactionIdentifierSuccess(String transactionIdentifier, Transaction baseTransaction);
	void onTransactionLookupWithTransactionIdentifierFailure(String transactionIdentifier, MposError error);
}
