/*
 * Returns a single transaction on success, or only an MposError on failure.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.transactions.BaseTransaction;

public interface TransactionLookupCallback {
    void success(BaseTransaction transaction);

    void failure(MposError error);
}
