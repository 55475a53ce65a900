/*
 * Receives a transaction on success; on failure only an MposError arrives, without the
 * transaction.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.transactions.BaseTransaction;

public interface TransactionCompletionCallback {
    void success(BaseTransaction transaction);

    void failure(MposError error);
}
