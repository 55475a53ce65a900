/*
 * Builds a transaction query request. The tag, and optionally the filter and mode, come from the
 * constructor; includeReceipts and setPagination then add options before build hands the builder
 * to MasterMessage.
 */
package io.sydatra.payserver.bridge.model.message.builder.request;

import io.mpos.transactionprovider.FilterParameters;
import io.mpos.transactions.TransactionMode;
import io.sydatra.payserver.bridge.model.message.MasterMessage;

public class QueryTransactionsRequestBuilder {
    private String tag;
    private FilterParameters filterParameters;
    /**
     * Boxed so that an unset option reads as null; includeReceipts only ever sets true, so the
     * value is either null or true.
     */
    private Boolean includeReceipts;
    private Integer offset;
    private Integer limit;
    private TransactionMode transactionMode;

    public QueryTransactionsRequestBuilder(String tag) {
        this.tag = tag;
    }

    public QueryTransactionsRequestBuilder(String tag, FilterParameters filterParameters, TransactionMode transactionMode) {
        this.tag = tag;
        this.filterParameters = filterParameters;
        this.transactionMode = transactionMode;
    }

    public QueryTransactionsRequestBuilder includeReceipts() {
        this.includeReceipts = true;
        return this;
    }

    /**
     * Both ints are boxed into the Integer fields, and until this is called getOffset and getLimit
     * return null. For example, setPagination(20, 10) stores offset 20 and limit 10.
     */
    public QueryTransactionsRequestBuilder setPagination(int offset, int limit) {
        this.offset = offset;
        this.limit = limit;
        return this;
    }

    public MasterMessage build() {
        return new MasterMessage(this);
    }

    public String getTag() {
        return tag;
    }

    public FilterParameters getFilterParameters() {
        return filterParameters;
    }

    public Boolean getIncludeReceipts() {
        return includeReceipts;
    }

    public Integer getOffset() {
        return offset;
    }

    public Integer getLimit() {
        return limit;
    }

    public TransactionMode getTransactionMode() {
        return transactionMode;
    }
}
