/*
 * Callback with one method that receives a Transaction result and one that receives an MposError.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;

public interface TransactionResultListener3 {

    void onTransaction(Transaction transaction);

    void onError(MposError error);

}
