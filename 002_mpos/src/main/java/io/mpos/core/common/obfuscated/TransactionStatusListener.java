/*
 * Receives a transaction on success, or an intermediate transaction with its MposError on failure.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.transactions.BaseTransaction;

public interface TransactionStatusListener {
    void success(BaseTransaction transaction);

    void failure(BaseTransaction intermediateTransaction, MposError error);
}
