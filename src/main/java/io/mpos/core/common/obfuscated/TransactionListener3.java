/*
 * Callback giving the resulting transaction on success, or just the error.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;

public interface TransactionListener3 {

    void success(Transaction transaction);

    void failure(MposError error);

}
