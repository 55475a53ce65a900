/*
 * Callback contract for a filtered transaction query: both outcomes echo back the filter, ordering
 * flag, limit and offset, so the receiver can match each reply to its request.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.transactionprovider.FilterParameters;
import io.mpos.transactions.Transaction;

import java.util.List;

public interface FilteredTransactionsListener {

    void success(FilterParameters params, boolean reverse, int limit, int offset,
            List<Transaction> transactions);

    void failure(FilterParameters params, boolean reverse, int limit, int offset,
                 MposError error);

}
