/*
 * Reports a query outcome, echoing the filter parameters, line-item flag, offset and limit on both
 * paths so the handler knows which request a transaction list or MposError belongs to.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.transactionprovider.FilterParameters;

import java.util.List;

public interface TransactionQueryCallback {
    void success(FilterParameters parameters, boolean includeLineItems, int offset, int limit,
                 List<BaseTransaction> transactions);

    void failure(FilterParameters parameters, boolean includeLineItems,
                 int offset, int limit, MposError error);
}
