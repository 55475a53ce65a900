/*
 * Each call returns nothing, so its outcome, whether a transaction, a list or an error, reaches
 * the caller only through the listener passed in.
 */
package io.mpos.transactionprovider;

/**
 * Looks up and queries transactions at the backend and sends receipts.
 */
public interface TransactionModule {

    void lookupTransaction(String transactionIdentifier, LookupTransactionListener listener);

    void queryTransactions(FilterParameters filterParameters, QueryTransactionsListener listener);

    /**
     * This overload pages the results by offset and limit and can include receipts; the listener's
     * callback takes the same filter, receipt flag, offset and limit alongside the result.
     */
    void queryTransactions(FilterParameters filterParameters, boolean includeReceipts, int offset, int limit, QueryTransactionsListener listener);

    void sendCustomerReceiptForTransaction(String transactionIdentifier, String email, SendReceiptListener listener);
}
