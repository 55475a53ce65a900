/*
 * Carries the result of a transaction query to a QueryTransactionsListener. It stores the query
 * inputs (filter, receipt flag, offset, limit) and passes them back unchanged with either outcome.
 * The success constructor stores the list of transactions, and the failure constructor stores the
 * error and sets the list to null. dispatch sends success whenever mError is null.
 */
package io.mpos.shared.provider.listener;

import io.mpos.core.common.obfuscated.r;
import io.mpos.errors.MposError;
import io.mpos.provider.listener.QueryTransactionsListener;
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.transactionprovider.FilterParameters;

import java.util.List;

public class QueryTransactionsInternalEvent extends r<QueryTransactionsListener> {

    FilterParameters mFilterParameters;
    boolean mIncludeReceipts;
    /**
     * Offset and limit are stored and passed on as given. No range check happens here, so a
     * negative or zero value reaches the listener unchanged.
     */
    int mOffset;
    int mLimit;
    List<BaseTransaction> mTransactions;
    MposError mError;

    public QueryTransactionsInternalEvent(FilterParameters mFilterParameters, boolean mIncludeReceipts, int mOffset, int mLimit, List<BaseTransaction> mTransactions) {
        this.mFilterParameters = mFilterParameters;
        this.mIncludeReceipts = mIncludeReceipts;
        this.mOffset = mOffset;
        this.mLimit = mLimit;
        this.mTransactions = mTransactions;
        this.mError = null;
    }

    public QueryTransactionsInternalEvent(FilterParameters mFilterParameters, boolean mIncludeReceipts, int mOffset, int mLimit, MposError mError) {
        this.mFilterParameters = mFilterParameters;
        this.mIncludeReceipts = mIncludeReceipts;
        this.mOffset = mOffset;
        this.mLimit = mLimit;
        this.mTransactions = null;
        this.mError = mError;
    }

    @Override
    public void dispatch(QueryTransactionsListener queryTransactionsListener) {
        if (this.mError == null) {
            queryTransactionsListener.onQueryTransactionsSuccess(this.mFilterParameters, this.mIncludeReceipts, this.mOffset, this.mLimit, this.mTransactions);
        } else {
            queryTransactionsListener.onQueryTransactionsFailure(this.mFilterParameters, this.mIncludeReceipts, this.mOffset, this.mLimit, this.mError);
        }
    }

}
