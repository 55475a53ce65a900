/*
 * Callback pair for a transaction update; failures also carry the affected transaction.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;

public interface TransactionUpdateListener {
    void onSuccess(Transaction transaction);
    void onFailure(Transaction transaction, MposError error);
}
