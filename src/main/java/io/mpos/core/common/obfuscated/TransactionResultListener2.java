/*
 * Callback of the same shape: a transaction on success and only an error otherwise.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;

public interface TransactionResultListener2 {

        void success(Transaction transaction);

        void failure(MposError error);
}
