/*
 * Incremental authorization outcome callbacks; both return the starting parameters so a listener
 * can match them, and failure also passes the error and a transaction.
 */
package io.mpos.provider.listener;

import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.parameters.TransactionParameters;

public interface IncrementalAuthorizationTransactionListener extends MposListener {
    void onIncrementalAuthorizationTransactionApproved(TransactionParameters transactionParameters, Transaction transaction);
    void onIncrementalAuthorizationTransactionFailure(TransactionParameters transactionParameters, MposError error, Transaction transaction);

}
