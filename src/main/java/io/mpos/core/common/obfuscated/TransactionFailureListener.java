/*
 * Callback where the transaction is reported on both outcomes, along with the error when it fails.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;

public interface TransactionFailureListener {

        void success(Transaction transaction);

        void failure(Transaction transaction, MposError error);
}
