package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;

/**
 * Result of a capture: the captured transaction, or the error that stopped it.
 */
public interface TransactionListener2 {
    void success(Transaction transaction);

    void failure(MposError error);
}
