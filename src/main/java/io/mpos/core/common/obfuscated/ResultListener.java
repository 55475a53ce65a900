/*
 * Callback receiving either an error or a transaction.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;

public interface ResultListener {
    void onError(MposError error);
    void onTransaction(Transaction transaction);
}
