/*
 * Both paths carry the transaction; on failure the MposError comes alongside it.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.transactions.BaseTransaction;

public interface TransactionFailureCallback {
    void success(BaseTransaction transaction);

    void failure(BaseTransaction transaction, MposError error);
}
