/*
 * Carries the inputs for a transaction query: optional filter parameters, paging by offset and
 * limit, a receipts flag and a mode.
 */
package io.sydatra.payserver.bridge.model.message.request;

import io.mpos.transactions.TransactionMode;
import io.sydatra.payserver.bridge.model.message.request.querytransactions.QueryTransactionsRequestFilterParameters;

public class QueryTransactionsRequest {
    private QueryTransactionsRequestFilterParameters filterParameters;
    /**
     * Boxed types let each of these stay null when the input omits it, distinct from false or
     * zero. This class sets no range or presence constraints on them.
     */
    private Boolean includeReceipts;
    private Integer offset;
    private Integer limit;
    /**
     * Defaults to ONLINE unless the input or setMode replaces it.
     */
    private TransactionMode mode = TransactionMode.ONLINE;

    public QueryTransactionsRequestFilterParameters getFilterParameters() {
        return filterParameters;
    }

    public void setFilterParameters(QueryTransactionsRequestFilterParameters filterParameters) {
        this.filterParameters = filterParameters;
    }

    public Boolean getIncludeReceipts() {
        return includeReceipts;
    }

    public void setIncludeReceipts(Boolean includeReceipts) {
        this.includeReceipts = includeReceipts;
    }

    public Integer getOffset() {
        return offset;
    }

    public void setOffset(Integer offset) {
        this.offset = offset;
    }

    public Integer getLimit() {
        return limit;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    public TransactionMode getMode() {
        return mode;
    }

    public void setMode(TransactionMode mode) {
        this.mode = mode;
    }
}
