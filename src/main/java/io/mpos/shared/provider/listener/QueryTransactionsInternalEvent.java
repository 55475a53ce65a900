/*
 * Holds the answer to a paged transaction query together with the request that produced it: the
 * filter, receipt flag, offset and limit. dispatch replays both to a QueryTransactionsListener.
 * The two constructors differ only in whether a result list or an error is kept; the other of the
 * two is set to null, and dispatch branches on the error.
 */
package io.mpos.shared.provider.listener;

import io.mpos.core.common.obfuscated.InternalEvent;
import io.mpos.errors.MposError;
import io.mpos.provider.listener.QueryTransactionsListener;
import io.mpos.transactionprovider.FilterParameters;
import io.mpos.transactions.Transaction;

import java.util.List;

public class QueryTransactionsInternalEvent extends InternalEvent<QueryTransactionsListener> {

    FilterParameters mFilterParameters;

    boolean mIncludeReceipts;

    /**
     * Paging values are stored and echoed unchanged, and nothing here checks their range. For
     * example, offset 20 with limit 10 reaches the listener as 20 and 10 on both success and
     * failure.
     */
    int mOffset;
    int mLimit;

    List<Transaction> mTransactions;
    MposError mError;

    public QueryTransactionsInternalEvent(FilterParameters filterParameters, boolean includeReceipts, int offset, int limit, List<Transaction> transactions) {
        mFilterParameters = filterParameters;
        mIncludeReceipts = includeReceipts;
        mOffset = offset;
        mLimit = limit;
        mTransactions = transactions;
        mError = null;
    }

    public QueryTransactionsInternalEvent(FilterParameters filterParameters, boolean includeReceipts, int offset, int limit, MposError error) {
        mFilterParameters = filterParameters;
        mIncludeReceipts = includeReceipts;
        mOffset = offset;
        mLimit = limit;
        mTransactions = null;
        mError = error;
    }

    @Override
    public void dispatch(QueryTransactionsListener listener) {
        if (mError == null) {
            listener.onQueryTransactionsSuccess(mFilterParameters, mIncludeReceipts, mOffset, mLimit, mTransactions);
        } else {
            listener.onQueryTransactionsFailure(mFilterParameters, mIncludeReceipts, mOffset, mLimit, mError);
        }
    }
}
