/*
 * Adapts a single SDK status code to the TransactionStatusDetails interface. The code is fixed at
 * construction and returned as is, and both description getters return the same fixed text.
 */
package io.sydatra.payserver.server.service.sdk;

import io.mpos.transactions.TransactionStatusDetails;
import io.mpos.transactions.TransactionStatusDetailsCodes;

public class ProxyTransactionStatusDetails implements TransactionStatusDetails {

    /**
     * Set only through the package-private constructor, so only classes in this package can create
     * instances.
     */
    private TransactionStatusDetailsCodes code;

    ProxyTransactionStatusDetails(TransactionStatusDetailsCodes code) {
        this.code = code;
    }

    @Override
    public TransactionStatusDetailsCodes getCode() {
        return code;
    }

    @Override
    public String getDescription() {
        return "Proxy TransactionStatusDetailsCodes";
    }

    @Override
    public String getDeveloperDescription() {
        return "Proxy TransactionStatusDetailsCodes";
    }
}
