/*
 * Receives the list of SubmittedTransaction entries on success, or only an MposError on failure,
 * with no partial list.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.transactions.offline.SubmittedTransaction;

import java.util.List;

public interface SubmittedTransactionsCallback {
    void success(List<SubmittedTransaction> submittedTransactions);

    void failure(MposError error);
}
