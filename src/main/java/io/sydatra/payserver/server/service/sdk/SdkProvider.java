/*
 * Declares the operations the server runs against one payment SDK instance: setup with merchant
 * credentials, transaction lookup and query, executing and amending transactions, barcode
 * scanning, and upkeep of stored configuration and offline transactions. Lookups and upkeep report
 * their results through listener callbacks. Execution and scanning also return a process handle
 * (SdkTransactionProcess or SdkScanProcess).
 */
package io.sydatra.payserver.server.service.sdk;

import io.mpos.accessories.components.barcode.StartScanParameters;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.errors.MposRuntimeException;
import io.mpos.provider.ProviderMode;
import io.mpos.transactionprovider.DeleteStoredConfigurationsListener;
import io.mpos.transactionprovider.DeleteStoredTransactionsListener;
import io.mpos.transactionprovider.FilterParameters;
import io.mpos.transactionprovider.configuration.SynchronizeConfigurationProcessListener;
import io.mpos.transactionprovider.offline.SubmitTransactionsBatchProcessListener;
import io.mpos.transactionprovider.processparameters.TransactionProcessParameters;
import io.mpos.transactions.TransactionMode;
import io.mpos.transactions.account.AccountParameters;
import io.mpos.transactions.parameters.TransactionParameters;
import io.sydatra.payserver.server.service.operation.scan.SdkScanProcess;
import io.sydatra.payserver.server.service.operation.transaction.SdkTransactionProcess;
import io.sydatra.payserver.server.service.sdk.listener.ExecuteTransactionListener;
import io.sydatra.payserver.server.service.sdk.listener.GeneralProcessScanListener;
import io.sydatra.payserver.server.service.sdk.listener.GeneralProcessTransactionListener;
import io.sydatra.payserver.server.service.sdk.listener.GetTransactionListener;
import io.sydatra.payserver.server.service.sdk.listener.QueryTransactionsListener;

/**
 * Wraps one SDK instance; SdkProviderRepository keeps these per device identifier, plus one default.
 */
public interface SdkProvider {

    /**
     * The throws clause names MposRuntimeException, so a failed setup can raise it straight from
     * this call instead of through a listener.
     */
    void initWithCredentials(ProviderMode mode, MerchantCredentials merchantCredentials) throws MposRuntimeException;

    /**
     * Reports whether the provider is ready for use; the repository lookups leave out providers
     * for which this is false.
     */
    boolean isInitialized();

    /**
     * The result comes back through GetTransactionListener.onCompleted, together with an
     * MposError, and not as a return value.
     */
    void getTransaction(String transactionIdentifier, TransactionMode mode, GetTransactionListener getTransactionListener);

    /**
     * Paging and receipt options are boxed types, so they accept null; what null means is left to
     * the implementation, and results arrive in QueryTransactionsListener.onCompleted.
     */
    void queryTransactions(FilterParameters filterParameters, Boolean includeReceipts, Integer offset, Integer limit, TransactionMode mode, QueryTransactionsListener queryTransactionsListener);

    /**
     * The accessory-based overloads take an ExecuteTransactionListener, which adds the
     * customer-signature callback. This one continues an existing transaction by its session identifier.
     */
    SdkTransactionProcess executeTransaction(String sessionIdentifier,
                                             AccessoryParameters accessoryParameters,
                                             TransactionProcessParameters processParameters,
                                             ExecuteTransactionListener executeTransactionListener) throws MposRuntimeException;

    /**
     * Uses account parameters instead of accessory parameters and takes the general listener, so
     * there is no signature callback and no MposRuntimeException in the throws clause.
     */
    SdkTransactionProcess executeTransaction(TransactionParameters transactionParameters,
                                             AccountParameters accountParameters,
                                             GeneralProcessTransactionListener executeTransactionListener);

    /**
     * Account-based variant keyed by a session identifier, using AccountParameters and the general
     * listener.
     */
    SdkTransactionProcess executeTransaction(String sessionIdentifier, AccountParameters accountParameters, GeneralProcessTransactionListener executeTransactionListener);

    /**
     * Starts an accessory-based transaction of the given TransactionMode; the
     * ExecuteTransactionListener receives status changes, completion and the signature request.
     */
    SdkTransactionProcess executeTransaction(TransactionMode transactionMode,
                                             TransactionParameters transactionParameters,
                                             AccessoryParameters accessoryParameters,
                                             TransactionProcessParameters processParameters,
                                             ExecuteTransactionListener executeTransactionListener) throws MposRuntimeException;

    /**
     * Returns no process handle, so progress and outcome can be seen only through the listener.
     */
    void amendTransaction(TransactionMode transactionMode,
                          TransactionParameters transactionParameters,
                          GeneralProcessTransactionListener executeTransactionListener) throws MposRuntimeException;

    /**
     * Gives access to accessory operations such as disconnecting the device.
     */
    SdkAccessoryModuleProvider getSdkAccessoryModuleProvider();

    /**
     * Takes no listener and returns nothing, so callers get no completion signal from it.
     */
    void hardReset();

    /**
     * This method and the upkeep methods below take the SDK's own listener types directly, unlike
     * the transaction methods, which use the server's listener interfaces.
     */
    void synchronizeConfiguration(SynchronizeConfigurationProcessListener synchronizeConfigurationProcessListener);

    void deleteConfiguration(DeleteStoredConfigurationsListener listener);

    void deleteStoredTransactions(DeleteStoredTransactionsListener deleteStoredTransactionsListener);

    void submitTransactionsBatch(SubmitTransactionsBatchProcessListener submitTransactionsBatchProcessListener);

    /**
     * Status updates and completion go to GeneralProcessScanListener, and the returned
     * SdkScanProcess stands for the running scan.
     */
    SdkScanProcess startScan(AccessoryParameters accessoryParameters, StartScanParameters scanParameters, GeneralProcessScanListener generalProcessScanListener);
}
