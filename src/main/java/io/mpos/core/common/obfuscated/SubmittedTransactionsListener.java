/*
 * Callback delivering either a list of submitted offline transactions or the error that prevented
 * fetching them.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.transactions.offline.SubmittedTransaction;

import java.util.List;

public interface SubmittedTransactionsListener {
    void success(List<SubmittedTransaction> submittedTransactions);

    void failure(MposError error);

}
