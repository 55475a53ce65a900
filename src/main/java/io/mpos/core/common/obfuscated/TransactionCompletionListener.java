/*
 * Callback pair for a completed transaction, or the error that stopped completion.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;

public interface TransactionCompletionListener {

    public void success(Transaction transaction);

    public void failure(MposError error);
}
