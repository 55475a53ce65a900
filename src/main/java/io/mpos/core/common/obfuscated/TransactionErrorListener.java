/*
 * Receives each updated transaction through one callback, and errors through another.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.transactions.BaseTransaction;

public interface TransactionErrorListener {

    void onTransactionUpdated(BaseTransaction transaction);

    void onError(MposError error);

}
