/*
 * Receives the final transaction on success, or the failed transaction together with its
 * MposError.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.transactions.BaseTransaction;

public interface TransactionResultListener {
    void success(BaseTransaction resultTransaction);

    void failure(BaseTransaction failedTransaction, MposError error);
}
