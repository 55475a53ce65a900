/*
 * Groups the offline operations: starting or amending a transaction, submitting the stored
 * transactions as one batch, reading them back by identifier or by filter, and deleting stored
 * transactions or configurations. Calls for transactions and the batch return a handle at once.
 * Lookup, query and delete calls return nothing and report only through their listener.
 */
package io.mpos.transactionprovider.offline;

import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.transactionprovider.BasicTransactionProcessListener;
import io.mpos.transactionprovider.DeleteStoredConfigurationsListener;
import io.mpos.transactionprovider.DeleteStoredTransactionsListener;
import io.mpos.transactionprovider.FilterParameters;
import io.mpos.transactionprovider.LookupTransactionListener;
import io.mpos.transactionprovider.QueryTransactionsListener;
import io.mpos.transactionprovider.SubmitTransactionsBatchProcess;
import io.mpos.transactionprovider.TransactionProcess;
import io.mpos.transactionprovider.TransactionProcessListener;
import io.mpos.transactionprovider.processparameters.TransactionProcessParameters;
import io.mpos.transactions.parameters.TransactionParameters;

/**
 * Runs transactions offline, stores them and submits them to the backend later.
 */
public interface OfflineModule {

    /**
     * Unlike amendTransaction, this takes accessory and process parameters and a full
     * TransactionProcessListener, which also receives the callbacks that ask for app input.
     */
    TransactionProcess startTransaction(TransactionParameters transactionParameters, AccessoryParameters accessoryParameters,
                                        TransactionProcessParameters transactionProcessParameters, TransactionProcessListener listener);

    TransactionProcess amendTransaction(TransactionParameters transactionParameters, BasicTransactionProcessListener listener);

    /**
     * The returned handle declares no members, so the outcome arrives only through the listener.
     */
    SubmitTransactionsBatchProcess submitTransactionsBatch(SubmitTransactionsBatchProcessListener listener);

    void lookupTransaction(String transactionIdentifier, LookupTransactionListener listener);

    void queryTransactions(FilterParameters filterParameters, boolean includeReceipts, int offset, int limit, QueryTransactionsListener listener);

    void deleteStoredTransactions(DeleteStoredTransactionsListener listener);

    void deleteStoredConfigurations(DeleteStoredConfigurationsListener listener);
}
