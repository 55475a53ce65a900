/*
 * Wraps the payment SDK's TransactionProvider behind the SdkProvider interface.
 * initWithCredentials builds that provider from merchant credentials and must run before any other
 * operation, because every other method dereferences it without a null check. Requests that take a
 * TransactionMode go to the SDK's offline module for OFFLINE and to the online provider or
 * transaction module for any other value. Transaction starts get SDK listeners that pass the
 * caller only non-final status changes and the completion. Those listeners answer customer prompts
 * themselves and report registration, status updates and completion to a shared autoreversal
 * scheduler, which may swap the completed transaction before it is handed on. Started processes
 * are returned wrapped in SdkTransactionProcess or SdkScanProcess.
 */
package io.sydatra.payserver.server.service.sdk;

import com.google.inject.Inject;

import io.mpos.accessories.components.barcode.StartScanParameters;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.errors.MposRuntimeException;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.paymentdetails.DccInformation;
import io.mpos.provider.ProviderMode;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.MposHelper;
import io.mpos.shared.provider.di.component.SdkComponent;
import io.mpos.shared.provider.di.component.SdkComponentKt;
import io.mpos.shared.transactionprovider.DefaultTransactionProvider;
import io.mpos.transactionprovider.BarcodeScanProcess;
import io.mpos.transactionprovider.BarcodeScanProcessDetails;
import io.mpos.transactionprovider.BarcodeScanProcessListener;
import io.mpos.transactionprovider.BasicTransactionProcessListener;
import io.mpos.transactionprovider.BasicTransactionProcessWithRegistrationListener;
import io.mpos.transactionprovider.DeleteStoredConfigurationsListener;
import io.mpos.transactionprovider.DeleteStoredTransactionsListener;
import io.mpos.transactionprovider.FilterParameters;
import io.mpos.transactionprovider.TransactionProcess;
import io.mpos.transactionprovider.TransactionProcessDetails;
import io.mpos.transactionprovider.TransactionProcessDetailsState;
import io.mpos.transactionprovider.TransactionProcessListener;
import io.mpos.transactionprovider.TransactionProcessWithRegistrationListener;
import io.mpos.transactionprovider.TransactionProvider;
import io.mpos.transactionprovider.configuration.SynchronizeConfigurationProcessListener;
import io.mpos.transactionprovider.offline.SubmitTransactionsBatchProcessListener;
import io.mpos.transactionprovider.processparameters.TransactionProcessParameters;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.TransactionMode;
import io.mpos.transactions.account.AccountParameters;
import io.mpos.transactions.parameters.TransactionParameters;
import io.sydatra.payserver.server.service.log.RemoteLogEvent;
import io.sydatra.payserver.server.service.log.RemoteLogEventHandler;
import io.sydatra.payserver.server.service.operation.scan.SdkScanProcess;
import io.sydatra.payserver.server.service.operation.transaction.SdkTransactionProcess;
import io.sydatra.payserver.server.service.sdk.hospital.AutoreversalScheduler;
import io.sydatra.payserver.server.service.sdk.hospital.AutoreversalSchedulerImpl;
import io.sydatra.payserver.server.service.sdk.listener.ExecuteTransactionListener;
import io.sydatra.payserver.server.service.sdk.listener.GeneralProcessScanListener;
import io.sydatra.payserver.server.service.sdk.listener.GeneralProcessTransactionListener;
import io.sydatra.payserver.server.service.sdk.listener.GetTransactionListener;
import io.sydatra.payserver.server.service.sdk.listener.QueryTransactionsListener;
import io.sydatra.payserver.server.service.setup.parser.ParserUtils;
import io.sydatra.payserver.server.service.setup.parser.PayServerConfiguration;

import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SydatraSdkProvider implements SdkProvider {

    private static final Logger logger = LoggerFactory.getLogger(SydatraSdkProvider.class);

    /**
     * Read during init for the optional locale and maximum receipt line length, and in the
     * constructor to look up the autoreversal scheduler.
     */
    private final PayServerConfiguration payServerConfiguration;
    private final SdkComponent sdkComponent;
    /**
     * Obtained once in the constructor, before any credentials exist. The listeners built below
     * report every status update to it, and most of them also report registration or completion.
     */
    private AutoreversalScheduler autoreversalScheduler;

    /**
     * Null until initWithCredentials assigns it. isInitialized tests only this field, and every
     * other operation calls it directly, so calling them earlier throws NullPointerException.
     */
    private TransactionProvider transactionProvider;
    /**
     * Null before initWithCredentials, so getSdkAccessoryModuleProvider returns null until then.
     */
    private SdkAccessoryModuleProvider sdkAccessoryModuleProvider;

    // needed for the autoreversal scheduler
    private ProviderOptions providerOptions;

    /**
     * Built by Guice injection. The scheduler is looked up here from the configuration, so it
     * exists even while the provider is uninitialized.
     */
    @Inject
    public SydatraSdkProvider(PayServerConfiguration payServerConfiguration, SdkComponent sdkComponent) {
        this.payServerConfiguration = payServerConfiguration;
        this.sdkComponent = sdkComponent;
        this.autoreversalScheduler = AutoreversalSchedulerImpl.getScheduler(payServerConfiguration);
    }

    /**
     * Saves the merchant into the SDK component first, then builds a provider whose options allow
     * every TransactionAction value. Calling this again replaces the provider, the accessory
     * wrapper and the stored options.
     */
    @Override
    public void initWithCredentials(ProviderMode providerMode, MerchantCredentials merchantCredentials) throws MposRuntimeException {
        // save merchant credentials
        SdkComponentKt.saveMerchant(sdkComponent, merchantCredentials.getMerchantIdentifier(), merchantCredentials.getMerchantSecret());

        transactionProvider = sdkComponent.defaultProviderComponentBuilder()
                .providerOptions(MposHelper.getProviderOptionsFactory().createProviderOptions(providerMode, merchantCredentials.getMerchantIdentifier(), merchantCredentials.getMerchantSecret(), EnumSet.allOf(TransactionAction.class)))
                .build()
                .createDefaultTransactionProvider();

        // Both settings are optional and are applied only when configured. They must follow the
        // assignment above because the helper methods call the new provider.
        payServerConfiguration.getLocale().ifPresent(this::configureLocaleForTransactionProvider);
        payServerConfiguration.getMaxReceiptLineLength().ifPresent(this::configureMaxReceiptLineLength);
        // Wraps the accessory module of the provider just built, so after a re-init it refers to
        // the new provider's module.
        sdkAccessoryModuleProvider = new SydatraSdkAccessoryModuleProvider(transactionProvider.getAccessoryModule());

        // A separate ProviderOptions with the same mode, credentials and action set. It is kept so
        // that the registration callbacks can hand it to the scheduler.
        providerOptions = MposHelper.getProviderOptionsFactory().createProviderOptions(providerMode, merchantCredentials.getMerchantIdentifier(), merchantCredentials.getMerchantSecret(), EnumSet.allOf(TransactionAction.class));
    }

    @Override
    public boolean isInitialized() {
        return transactionProvider != null;
    }

    @Override
    public void getTransaction(String transactionIdentifier, TransactionMode transactionMode, GetTransactionListener getTransactionListener) {
        // A null mode makes this enum switch throw NullPointerException. Any value other than
        // OFFLINE goes online.
        switch (transactionMode) {
            case OFFLINE:
                offlineGetTransaction(transactionIdentifier, getTransactionListener);
                break;
            case ONLINE:
            default:
                onlineGetTransaction(transactionIdentifier, getTransactionListener);
        }
    }

    @Override
    public void queryTransactions(FilterParameters filterParameters, Boolean includeReceipts, Integer offset, Integer limit, TransactionMode transactionMode, QueryTransactionsListener queryTransactionsListener) {
        // The SDK callback echoes the filter, receipt flag, offset and limit back; only the
        // transaction list and error are passed to the caller.
        io.mpos.transactionprovider.QueryTransactionsListener transactionListener = ((filterParams, includeRcpts, offSet, lim, transactionList, mposError) -> {
            queryTransactionsListener.onCompleted(transactionList, mposError);
        });

        switch (transactionMode) {
            case OFFLINE:
                offlineQueryTransactionsWithFilter(filterParameters, includeReceipts, offset, limit, transactionListener);
                break;
            case ONLINE:
            default:
                onlineQueryTransactionsWithFilter(filterParameters, includeReceipts, offset, limit, transactionListener);
        }

    }

    /**
     * Passes all four query values through as given; unlike the online path, it does not check
     * them for null.
     */
    private void offlineQueryTransactionsWithFilter(FilterParameters filterParameters, Boolean includeReceipts, Integer offset, Integer limit, io.mpos.transactionprovider.QueryTransactionsListener queryTransactionsListener) {
        logger.info("Querying transactions in offline mode");
        transactionProvider.getOfflineModule().queryTransactions(filterParameters, includeReceipts, offset, limit, queryTransactionsListener);
    }

    /**
     * Online-only start by session identifier. It uses a plain TransactionProcessListener with no
     * registration callback, and its completion goes to the caller without passing through the
     * scheduler.
     */
    @Override
    public SdkTransactionProcess executeTransaction(String sessionIdentifier, AccessoryParameters accessoryParameters, TransactionProcessParameters transactionProcessParameters, ExecuteTransactionListener executeTransactionListener) throws MposRuntimeException {
        logger.info("Starting a transaction with transaction parameters");
        TransactionProcess transactionProcess = transactionProvider.startTransaction(sessionIdentifier, accessoryParameters, transactionProcessParameters, new TransactionProcessListener() {
            @Override
            public void onCompleted(TransactionProcess transactionProcess, Transaction transaction, TransactionProcessDetails transactionProcessDetails) {
                logger.info("Transaction completed");
                executeTransactionListener.onCompleted(transaction, transactionProcessDetails);
            }

            @Override
            public void onStatusChanged(TransactionProcess transactionProcess, Transaction transaction, TransactionProcessDetails transactionProcessDetails) {
                // Final states are logged and withheld because the caller gets the outcome through
                // onCompleted. The scheduler below still sees every update, final or not.
                if (isStateFinal(transactionProcessDetails.getState())) {
                    logger.info("Status changed -> " + transactionProcessDetails.getState() + " final, ignored");
                } else {
                    logger.info("Status changed -> " + transactionProcessDetails.getState() + " non-final, notifying");
                    // Whether the process can be aborted is read from the process at the moment of
                    // this change.
                    executeTransactionListener.onStatusChanged(transaction, transactionProcessDetails, transactionProcess.canBeAborted());
                }
                autoreversalScheduler.transactionStatusUpdated(transaction);
            }

            @Override
            public void onCustomerSignatureRequired(TransactionProcess transactionProcess, Transaction transaction) {
                logger.info("Transaction is asking for a signature");

                executeTransactionListener.onCustomerSignatureRequired();
            }

            @Override
            public void onCustomerVerificationRequired(TransactionProcess transactionProcess, Transaction transaction) {
                // Identity verification is always confirmed as true, without asking the caller.
                transactionProcess.continueWithCustomerIdentityVerified(true);
            }

            @Override
            public void onApplicationSelectionRequired(TransactionProcess transactionProcess, Transaction transaction, List<ApplicationInformation> list) {
                // Takes the first offered application, so the list must be non-empty; get(0) on an
                // empty list throws IndexOutOfBoundsException.
                transactionProcess.continueWithSelectedApplication(list.get(0));
            }

            @Override
            public void onDccSelectionRequired(TransactionProcess transactionProcess, Transaction transaction, DccInformation dccInformation) {
                // Always continues with the original amount rather than a converted one.
                transactionProcess.continueDccSelectionWithOriginalAmount();
            }

            @Override
            public void onCheckingSavingsSelectionRequired(TransactionProcess transactionProcess, Transaction transaction) {
                // Always chooses the savings account.
                transactionProcess.continueCheckingSavingsSelectionWithSavings();
            }

            @Override
            public void onLanguageSelectionRequired(TransactionProcess transactionProcess, Transaction transaction, List<Locale> list) {
                // Takes the first offered language; an empty list throws
                // IndexOutOfBoundsException.
                transactionProcess.continueLanguageSelectionWith(list.get(0));
            }

        });

        return new SdkTransactionProcess(transactionProcess);
    }

    /**
     * OFFLINE starts through the offline module and any other mode through the online provider.
     * The default label sits before ONLINE and falls through into the same branch. Both paths use
     * the registration listener, so the scheduler learns each transaction identifier.
     */
    @Override
    public SdkTransactionProcess executeTransaction(TransactionMode transactionMode, TransactionParameters transactionParameters, AccessoryParameters accessoryParameters, TransactionProcessParameters transactionProcessParameters, ExecuteTransactionListener executeTransactionListener) throws MposRuntimeException {
        TransactionProcess transactionProcess;

        switch (transactionMode) {
            case OFFLINE:
                logger.info("Starting a transaction with transaction parameters in offline mode");
                transactionProcess = transactionProvider.getOfflineModule().startTransaction(transactionParameters, accessoryParameters, transactionProcessParameters, createTransactionProcessWithRegistrationListener(executeTransactionListener));
                break;
            default:
            case ONLINE:
                logger.info("Starting a transaction with transaction parameters in online mode");
                transactionProcess = transactionProvider.startTransaction(transactionParameters, accessoryParameters, transactionProcessParameters, createTransactionProcessWithRegistrationListener(executeTransactionListener));
                break;
        }
        return new SdkTransactionProcess(transactionProcess);
    }

    /**
     * Starts online from transaction and account parameters. Its listener handles no customer
     * prompts, only status, completion and registration.
     */
    @Override
    public SdkTransactionProcess executeTransaction(TransactionParameters transactionParameters, AccountParameters accountParameters, GeneralProcessTransactionListener generalProcessTransactionListener) {
        logger.info("Starting a transaction with transaction parameters and account parameters...");
        TransactionProcess transactionProcess = transactionProvider.startTransaction(transactionParameters, accountParameters, createBasicTransactionProcessWithRegistrationListener(generalProcessTransactionListener));

        return new SdkTransactionProcess(transactionProcess);
    }

    /**
     * Same listener as the overload above, but the transaction is identified by an existing
     * session identifier.
     */
    @Override
    public SdkTransactionProcess executeTransaction(String sessionId, AccountParameters accountParameters, GeneralProcessTransactionListener generalProcessTransactionListener) {
        logger.info("Starting a transaction with session identifier and account parameters...");
        TransactionProcess transactionProcess = transactionProvider.startTransaction(sessionId, accountParameters, createBasicTransactionProcessWithRegistrationListener(generalProcessTransactionListener));

        return new SdkTransactionProcess(transactionProcess);
    }

    /**
     * Amends go through createBasicTransactionProcessListener, which has no registration callback.
     * The scheduler therefore sees status updates and completion but no registration for amends.
     */
    @Override
    public void amendTransaction(TransactionMode transactionMode, TransactionParameters transactionParameters, GeneralProcessTransactionListener generalProcessTransactionListener) throws MposRuntimeException {
        switch (transactionMode) {
            case OFFLINE:
                offlineAmend(transactionParameters, generalProcessTransactionListener);
                break;
            case ONLINE:
            default:
                onlineAmend(transactionParameters, generalProcessTransactionListener);
        }
    }

    @Override
    public SdkAccessoryModuleProvider getSdkAccessoryModuleProvider() {
        return sdkAccessoryModuleProvider;
    }

    /**
     * The scheduler is told first and given this provider; the SDK reset runs after it. The cast
     * requires the provider built in init to be a DefaultTransactionProvider, or a
     * ClassCastException is thrown.
     */
    @Override
    public void hardReset() {
        autoreversalScheduler.hardResetTriggered(this);
        ((DefaultTransactionProvider) transactionProvider).hardReset();
    }

    @Override
    public void synchronizeConfiguration(SynchronizeConfigurationProcessListener configurationProcessListener) {
        transactionProvider.synchronizeConfiguration(configurationProcessListener);
    }

    @Override
    public void deleteConfiguration(DeleteStoredConfigurationsListener deleteStoredConfigurationsListener) {
        // This and the next two maintenance operations always go to the offline module; no
        // transaction mode is involved.
        transactionProvider.getOfflineModule().deleteStoredConfigurations(deleteStoredConfigurationsListener);
    }

    @Override
    public void deleteStoredTransactions(DeleteStoredTransactionsListener deleteStoredTransactionsListener) {
        transactionProvider.getOfflineModule().deleteStoredTransactions(deleteStoredTransactionsListener);
    }

    @Override
    public void submitTransactionsBatch(SubmitTransactionsBatchProcessListener submitTransactionsBatchProcessListener) {
        transactionProvider.getOfflineModule().submitTransactionsBatch(submitTransactionsBatchProcessListener);
    }

    /**
     * Both scan callbacks are passed to the caller unchanged, and the scheduler is not involved in
     * scans.
     */
    @Override
    public SdkScanProcess startScan(AccessoryParameters accessoryParameters, StartScanParameters startScanParameters, GeneralProcessScanListener generalProcessScanListener) {
        BarcodeScanProcess barcodeScanProcess = transactionProvider.startBarcodeScan(accessoryParameters, startScanParameters, new BarcodeScanProcessListener() {
            @Override
            public void onStatusChanged(BarcodeScanProcess process, BarcodeScanProcessDetails processDetails) {
                generalProcessScanListener.onStatusChanged(process, processDetails);
            }

            @Override
            public void onCompleted(BarcodeScanProcess process, BarcodeScanProcessDetails processDetails) {
                generalProcessScanListener.onCompleted(process, processDetails);
            }
        });

        return new SdkScanProcess(barcodeScanProcess);
    }

    /**
     * Treats exactly the seven listed states as final. For example, APPROVED returns true, so its
     * status change is withheld, while any unlisted state returns false and is forwarded. A null
     * state makes the switch throw NullPointerException.
     */
    private boolean isStateFinal(TransactionProcessDetailsState state) {
        switch (state) {
            case APPROVED:
            case ACCEPTED:
            case DECLINED:
            case ABORTED:
            case FAILED:
            case NOT_REFUNDABLE:
            case INCONCLUSIVE:
                return true;
        }

        return false;
    }

    private void configureLocaleForTransactionProvider(String localeString) {
        // The configured string is turned into a Locale by ParserUtils; the log line is written
        // only after the provider has been updated.
        Locale locale = ParserUtils.convertToLocale(localeString);

        transactionProvider.setLocale(locale);
        logger.info("Trying to set '" + locale.toString() + "' locale...");
    }

    private void configureMaxReceiptLineLength(Integer maxReceiptLineLength) {
        // The configured Integer is passed through unchecked, and the log line follows the call.
        transactionProvider.setMaxReceiptLineLength(maxReceiptLineLength);
        logger.info("Trying to set '" + maxReceiptLineLength + "' maxReceiptLineLength...");
    }

    /**
     * Used only by the mode-based executeTransaction. It adds registration and scheduler-adjusted
     * completion to the same prompt handling as the session-based start.
     */
    private TransactionProcessWithRegistrationListener createTransactionProcessWithRegistrationListener(ExecuteTransactionListener executeTransactionListener) {
        return new TransactionProcessWithRegistrationListener() {
            @Override
            public void onRegistered(TransactionProcess transactionProcess, Transaction transaction) {
                // Registers the new transaction identifier together with the stored
                // providerOptions and this provider. It reads the identifier without a null check,
                // so it needs a non-null transaction.
                autoreversalScheduler.transactionRegistered(transaction.getIdentifier(), providerOptions, SydatraSdkProvider.this);
            }

            @Override
            public void onCompleted(TransactionProcess transactionProcess, Transaction transaction, TransactionProcessDetails transactionProcessDetails) {
                logger.info("Transaction completed");

                // The scheduler may return a different Transaction from the one the SDK delivered;
                // the caller receives the returned one.
                Transaction updatedTransaction = autoreversalScheduler.transactionCompleted(transaction);

                executeTransactionListener.onCompleted(updatedTransaction, transactionProcessDetails);
                logger.info("Transaction completion handling done");

                // The remote log event uses the status of the SDK-delivered transaction, not the
                // scheduler's result. It is sent after the caller has been notified, and only when
                // both the transaction and its status are non-null.
                if (transaction != null && transaction.getStatus() != null) {
                    RemoteLogEventHandler.dispatch(new RemoteLogEvent.TransactionFinished(transaction.getStatus()));
                }
            }

            @Override
            public void onStatusChanged(TransactionProcess transactionProcess, Transaction transaction, TransactionProcessDetails transactionProcessDetails) {
                if (isStateFinal(transactionProcessDetails.getState())) {
                    logger.info("Status changed -> " + transactionProcessDetails.getState() + " final, ignored");
                } else {
                    logger.info("Status changed -> " + transactionProcessDetails.getState() + " non-final, notifying");
                    executeTransactionListener.onStatusChanged(transaction, transactionProcessDetails, transactionProcess.canBeAborted());
                }
                autoreversalScheduler.transactionStatusUpdated(transaction);
            }

            @Override
            public void onCustomerSignatureRequired(TransactionProcess transactionProcess, Transaction transaction) {
                logger.info("Transaction is asking for a signature");

                executeTransactionListener.onCustomerSignatureRequired();

            }

            @Override
            public void onCustomerVerificationRequired(TransactionProcess transactionProcess, Transaction transaction) {
                transactionProcess.continueWithCustomerIdentityVerified(true);
            }

            @Override
            public void onApplicationSelectionRequired(TransactionProcess transactionProcess, Transaction transaction, List<ApplicationInformation> list) {
                transactionProcess.continueWithSelectedApplication(list.get(0));
            }

            @Override
            public void onDccSelectionRequired(TransactionProcess transactionProcess, Transaction transaction, DccInformation dccInformation) {
                transactionProcess.continueDccSelectionWithOriginalAmount();
            }

            @Override
            public void onCheckingSavingsSelectionRequired(TransactionProcess transactionProcess, Transaction transaction) {
                transactionProcess.continueCheckingSavingsSelectionWithSavings();
            }

            @Override
            public void onLanguageSelectionRequired(TransactionProcess transactionProcess, Transaction transaction, List<Locale> list) {
                transactionProcess.continueLanguageSelectionWith(list.get(0));
            }
        };
    }

    /**
     * Used only by the amend paths. It has no registration callback, no prompt handling and no
     * completion logging.
     */
    private BasicTransactionProcessListener createBasicTransactionProcessListener(GeneralProcessTransactionListener generalProcessTransactionListener) {
        return new BasicTransactionProcessListener() {
            @Override
            public void onCompleted(TransactionProcess transactionProcess, Transaction transaction, TransactionProcessDetails transactionProcessDetails) {
                Transaction updatedTransaction = autoreversalScheduler.transactionCompleted(transaction);
                generalProcessTransactionListener.onCompleted(updatedTransaction, transactionProcessDetails);
            }

            @Override
            public void onStatusChanged(TransactionProcess transactionProcess, Transaction transaction, TransactionProcessDetails transactionProcessDetails) {
                if (isStateFinal(transactionProcessDetails.getState())) {
                    logger.info("Status changed -> " + transactionProcessDetails.getState() + " final, ignored");
                } else {
                    logger.info("Status changed -> " + transactionProcessDetails.getState() + " non-final, notifying");
                    generalProcessTransactionListener.onStatusChanged(transaction, transactionProcessDetails, transactionProcess.canBeAborted());
                }

                autoreversalScheduler.transactionStatusUpdated(transaction);
            }

        };
    }

    private void onlineQueryTransactionsWithFilter(FilterParameters filterParameters, Boolean includeReceipts, Integer offset, Integer limit, io.mpos.transactionprovider.QueryTransactionsListener queryTransactionsListener) {
        logger.info("Querying transactions in online mode");

        // The paged query runs only when all three values are non-null; otherwise the filter-only
        // overload runs and any values that were given are dropped. For example, offset 0 and
        // limit 20 with includeReceipts null takes the filter-only overload.
        if (includeReceipts != null && offset != null && limit != null) {
            transactionProvider.getTransactionModule().queryTransactions(filterParameters, includeReceipts, offset, limit, queryTransactionsListener);
        } else {
            transactionProvider.getTransactionModule().queryTransactions(filterParameters, queryTransactionsListener);
        }
    }

    private void offlineAmend(TransactionParameters transactionParameters, GeneralProcessTransactionListener generalProcessTransactionListener) {
        logger.info("Starting an amend transaction in offline mode");
        transactionProvider.getOfflineModule().amendTransaction(transactionParameters, createBasicTransactionProcessListener(generalProcessTransactionListener));
    }

    private void onlineAmend(TransactionParameters transactionParameters, GeneralProcessTransactionListener generalProcessTransactionListener) {
        logger.info("Starting an amend transaction in online mode");
        transactionProvider.amendTransaction(transactionParameters, createBasicTransactionProcessListener(generalProcessTransactionListener));
    }

    private void offlineGetTransaction(String transactionIdentifier, GetTransactionListener getTransactionListener) {
        logger.info("Getting offline transaction, identifier=" + transactionIdentifier);
        // The method reference adapts the SDK lookup callback directly to the caller's
        // onCompleted.
        transactionProvider.getOfflineModule().lookupTransaction(transactionIdentifier, getTransactionListener::onCompleted);
    }

    private void onlineGetTransaction(String transactionIdentifier, GetTransactionListener getTransactionListener) {
        logger.info("Getting transaction, identifier=" + transactionIdentifier);
        // The online lookup goes through the transaction module rather than the offline module.
        transactionProvider.getTransactionModule().lookupTransaction(transactionIdentifier, getTransactionListener::onCompleted);
    }

    /**
     * Used by both account-parameter starts. It pairs scheduler registration and completion with
     * status filtering and handles no customer prompts.
     */
    private BasicTransactionProcessWithRegistrationListener createBasicTransactionProcessWithRegistrationListener(GeneralProcessTransactionListener generalProcessTransactionListener) {
        return new BasicTransactionProcessWithRegistrationListener() {
            @Override
            public void onStatusChanged(TransactionProcess transactionProcess, Transaction transaction, TransactionProcessDetails transactionProcessDetails) {
                if (isStateFinal(transactionProcessDetails.getState())) {
                    logger.info("Status changed -> " + transactionProcessDetails.getState() + " final, ignored");
                } else {
                    logger.info("Status changed -> " + transactionProcessDetails.getState() + " non-final, notifying");
                    // Here the abort flag comes from the transaction, not the process, and is
                    // false when the transaction is null.
                    generalProcessTransactionListener.onStatusChanged(transaction, transactionProcessDetails, transaction != null && transaction.canBeAborted());
                }
                autoreversalScheduler.transactionStatusUpdated(transaction);
            }

            @Override
            public void onCompleted(TransactionProcess transactionProcess, Transaction transaction, TransactionProcessDetails transactionProcessDetails) {
                logger.info("Transaction completed");

                // As in the other listeners, the caller gets the scheduler's returned transaction,
                // and no remote log event is sent here.
                Transaction updatedTransaction = autoreversalScheduler.transactionCompleted(transaction);

                generalProcessTransactionListener.onCompleted(updatedTransaction, transactionProcessDetails);

                logger.info("Transaction completion handling done");
            }

            @Override
            public void onRegistered(TransactionProcess transactionProcess, Transaction transaction) {
                // Same registration as the mode-based listener: the stored providerOptions and
                // this provider go to the scheduler, and the transaction must be non-null.
                autoreversalScheduler.transactionRegistered(transaction.getIdentifier(), providerOptions, SydatraSdkProvider.this);
            }
        };
    }

}
