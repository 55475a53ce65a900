/*
 * Holds a custom identifier copied from an SDK FilterParameters and builds a fresh
 * FilterParameters from it; only that one value crosses in either direction.
 */
package io.sydatra.payserver.bridge.model.message.request.querytransactions;

import io.mpos.transactionprovider.FilterParameters;

public class QueryTransactionsRequestFilterParameters {

    private String customIdentifier;

    QueryTransactionsRequestFilterParameters() {
    };

    public QueryTransactionsRequestFilterParameters(FilterParameters filterParameters) {
        // A null SDK filter leaves customIdentifier null, and that null goes into the builder
        // later.
        if (filterParameters != null) {
            this.customIdentifier = filterParameters.getCustomIdentifier();
        }
    }

    public FilterParameters asSdkFilterParameters() {
        return new FilterParameters.Builder()
                .customIdentifier(customIdentifier)
                .build();
    }

    public String getCustomIdentifier() {
        return customIdentifier;
    }

}
