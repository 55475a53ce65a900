/*
 * Static factory methods that assemble the transaction, query, accessory and storage components a
 * provider needs, choosing the implementation from ProviderOptions.getProviderMode(). Every switch
 * sends MOCK to a mock class built from the mock arguments and sends every other mode to the
 * default branch, which builds the non-mock implementation. createTransactionProcessor and
 * createTransactionQueryProcessor both build their service factory through
 * getTransactionServiceFactory, each with its own DTOConversionHelper. createTransactionProcessor
 * also calls createStorageManager in mock mode. No state is kept between calls; each call builds
 * new objects from its arguments.
 */
package io.mpos.shared.provider;

import io.mpos.core.common.obfuscated.MockWhitelistModule;
import io.mpos.core.common.obfuscated.TransactionProcessorImpl;
import io.mpos.core.common.obfuscated.MockTransactionProvider;
import io.mpos.core.common.obfuscated.MockOfflineStorageManager;
import io.mpos.core.common.obfuscated.AccessoryServiceProvider;
import io.mpos.core.common.obfuscated.UnsupportedOfflineOperations;
import io.mpos.core.common.obfuscated.OfflineTransactionProcessorImpl;
import io.mpos.core.common.obfuscated.OfflineTransactionQuery;
import io.mpos.core.common.obfuscated.BackendOnlineTransactionProcessor;
import io.mpos.core.common.obfuscated.BackendTransactionProvider;
import io.mpos.core.common.obfuscated.AbstractMockProvider;
import io.mpos.core.common.obfuscated.AbstractMockTransactionProvider;
import io.mpos.core.common.obfuscated.ServiceFactoryImpl;
import io.mpos.core.common.obfuscated.BackendServiceContext;
import io.mpos.core.common.obfuscated.ReceiptGenerator;
import io.mpos.core.common.obfuscated.LegacyOfflineStorageManagerImpl;
import io.mpos.core.common.obfuscated.PlainStringCipher;
import io.mpos.core.common.obfuscated.StringCipher;
import io.mpos.core.common.obfuscated.SqliteOfflineStorage;
import io.mpos.core.common.obfuscated.ReceiptParameters;
import io.mpos.core.common.obfuscated.DefaultAlternativeMethodTransactionWorkflow;
import io.mpos.core.common.obfuscated.TransactionMonitor;
import io.mpos.featuretoggles.FeatureToggleManager;
import io.mpos.mock.MockConfiguration;
import io.mpos.mock.MockDelay;
import io.mpos.mock.MockState;
import io.mpos.network.api.BackendOperationService;
import io.mpos.persistence.MposDatabase;
import io.mpos.platform.DeviceInformation;
import io.mpos.provider.Provider;
import io.mpos.provider.ProviderOptions;
import io.mpos.provider.listener.TransactionListener;
import io.mpos.shared.cache.WhitelistCache;
import io.mpos.shared.config.DelayConfig;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.metrics.MetricsSenderBoundary;
import io.mpos.shared.offline.TransactionToOfflineTransactionDtoConverter;
import io.mpos.shared.processors.OfflineTransactionProcessor;
import io.mpos.shared.processors.OnlineTransactionProcessor;
import io.mpos.shared.processors.sydatra.VoidQueue;
import io.mpos.shared.processors.sydatra.services.response.DTOConversionHelper;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.storage.LegacyOfflineStorageManager;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.TransactionMode;

import java.util.Locale;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.NotNull;

public class ProviderHelper {

    /**
     * Wraps the query processor in a TransactionMonitor that polls it, then hands that monitor,
     * the shared localization and bus instances, and the caller's objects to the workflow.
     */
    public static DefaultAlternativeMethodTransactionWorkflow createAlternativeMethodTransactionWorkflow(DefaultTransaction transaction, Profiler profiler, OnlineTransactionProcessor transactionProcessor, AbstractMockTransactionProvider transactionQueryProcessor, DelayConfig delayConfig, Locale locale, VoidQueue voidQueue, ProviderOptions providerOptions, FeatureToggleManager featureToggleManager, TransactionListener listener) {
        // Fixed polling delay; unlike the timeouts below, it does not come from DelayConfig.
        long pollingDelay = 2;
        // The same polling timeout from delayConfig fills both timeout parameters. A new
        // single-thread scheduled executor is created for each call, so workflows do not share a
        // scheduling thread.
        TransactionMonitor transactionMonitor = new TransactionMonitor(
                transactionQueryProcessor,
                pollingDelay,
                delayConfig.getPollingTransactionTimeout(),
                delayConfig.getPollingTransactionTimeout(),
                Executors.newSingleThreadScheduledExecutor());

        // LocalizationServer and BusProvider come from their getInstance accessors, not from the
        // arguments.
        return new DefaultAlternativeMethodTransactionWorkflow(transaction,
                profiler,
                transactionProcessor,
                transactionMonitor,
                LocalizationServer.getInstance(),
                BusProvider.getInstance(),
                locale,
                listener,
                voidQueue,
                featureToggleManager);
    }

    /**
     * The MOCK branch uses only the mock arguments, the storage inputs and the configuration. The
     * default branch uses the backend arguments, and each branch ignores the arguments meant for
     * the other.
     */
    public static OnlineTransactionProcessor createTransactionProcessor(MockConfiguration mockConfiguration, MockDelay mockDelay, MockState mockState, DelayConfig delayConfig, Configuration configuration, WhitelistCache whitelistCache, DeviceInformation deviceInformation, Provider provider, ProviderOptions providerOptions, BackendServiceContext httpServiceWrapper, ReceiptParameters receiptParameters, Profiler profiler, MetricsSenderBoundary metricsSenderBoundary, VoidQueue voidQueue, FeatureToggleManager featureToggleManager, MposDatabaseProvider databaseManager, BackendOperationService backendOperationService) {
        switch (providerOptions.getProviderMode()){
            case MOCK:
                // This line runs only in MOCK mode, so createStorageManager takes its own MOCK
                // branch and returns a MockOfflineStorageManager; the database provider and the
                // PlainStringCipher are not used there.
                LegacyOfflineStorageManager manager = createStorageManager(mockConfiguration, providerOptions, deviceInformation, provider, databaseManager, new PlainStringCipher());

                // TransactionMode.ONLINE marks this mock processor as the online one;
                // createOfflineTransactionProcessor builds the same class with OFFLINE.
                return new TransactionProcessorImpl(mockConfiguration, mockDelay, mockState, delayConfig, provider, TransactionMode.ONLINE, configuration, manager, profiler);
            default:
                // One helper instance goes to both the service factory and the processor, so both
                // convert through the same object.
                DTOConversionHelper dtoConversionHelper = new DTOConversionHelper();

                ServiceFactoryImpl factoryImpl = getTransactionServiceFactory(deviceInformation, providerOptions, httpServiceWrapper, dtoConversionHelper, receiptParameters, profiler);

                return new BackendOnlineTransactionProcessor(configuration, whitelistCache, providerOptions, featureToggleManager, dtoConversionHelper, factoryImpl, metricsSenderBoundary, profiler, voidQueue, backendOperationService);
        }
    }

    @NotNull
    private static ServiceFactoryImpl getTransactionServiceFactory(DeviceInformation deviceInformation, ProviderOptions providerOptions, BackendServiceContext httpServiceWrapper, DTOConversionHelper dtoConversionHelper, ReceiptParameters receiptParameters, Profiler profiler) {
        TransactionToOfflineTransactionDtoConverter offlineConverter = new TransactionToOfflineTransactionDtoConverter(dtoConversionHelper, deviceInformation.getISO8601DateFormat());

        return new ServiceFactoryImpl(deviceInformation, providerOptions, httpServiceWrapper, dtoConversionHelper, offlineConverter, receiptParameters, profiler);
    }

    /**
     * The storage manager is supplied by the caller rather than created here, and both branches
     * use the same instance.
     */
    public static OfflineTransactionProcessor createOfflineTransactionProcessor(MockConfiguration mockConfiguration, MockDelay mockDelay, MockState mockState, DelayConfig delayConfig, Configuration configuration, Provider provider, LegacyOfflineStorageManager storageManager, ReceiptGenerator receiptFactory, ProviderOptions providerOptions, Profiler profiler) {
        switch (providerOptions.getProviderMode()){
            case MOCK:
                return new TransactionProcessorImpl(mockConfiguration, mockDelay, mockState, delayConfig, provider, TransactionMode.OFFLINE, configuration,storageManager, profiler);
            default:

                // The provider mode is passed on, so the processor knows which non-mock mode it
                // runs in.
                return new OfflineTransactionProcessorImpl(configuration, storageManager, receiptFactory, providerOptions.getProviderMode(), profiler);
        }
    }

    /**
     * The default branch creates a separate DTOConversionHelper and service factory, distinct from
     * those built in createTransactionProcessor.
     */
    public static AbstractMockTransactionProvider createTransactionQueryProcessor(MockConfiguration mockConfiguration, MockDelay mockDelay, MockState mockState, DeviceInformation deviceInformation, Provider provider, ProviderOptions providerOptions, BackendServiceContext httpServiceWrapper, ReceiptParameters receiptParameters, Profiler profiler) {
        switch (providerOptions.getProviderMode()){
            case MOCK:
                return new MockTransactionProvider(mockConfiguration, provider, TransactionMode.ONLINE, mockDelay, mockState);
            default:
                DTOConversionHelper dtoHelper = new DTOConversionHelper();

                ServiceFactoryImpl transactionServiceFactory = getTransactionServiceFactory(deviceInformation, providerOptions, httpServiceWrapper, dtoHelper, receiptParameters, profiler);

                return new BackendTransactionProvider(provider, transactionServiceFactory, dtoHelper);
        }
    }

    /**
     * The default branch queries the given storage manager and receipt generator instead of a
     * backend.
     */
    public static AbstractMockTransactionProvider createOfflineTransactionQueryProcessor(MockConfiguration mockConfiguration, MockDelay mockDelay, MockState mockState, Provider provider, LegacyOfflineStorageManager storagemanager, ReceiptGenerator receiptFactory, ProviderOptions providerOptions) {
        switch (providerOptions.getProviderMode()){
            case MOCK:
                return new MockTransactionProvider(mockConfiguration, provider, TransactionMode.OFFLINE, mockDelay, mockState);
            default:
                return new OfflineTransactionQuery(provider, storagemanager, receiptFactory);
        }
    }

    /**
     * The MOCK branch returns the same mock class as createOfflineAccessoryProcessor; only the
     * default branch talks to the whitelist cache and HTTP wrapper.
     */
    public static AbstractMockProvider createAccessoryProcessor(MockConfiguration mockConfiguration, MockDelay mockDelay, Configuration configuration, WhitelistCache whitelistCache, DeviceInformation deviceInformation, Provider provider, ProviderOptions providerOptions, BackendServiceContext httpServiceWrapper) {
        switch (providerOptions.getProviderMode()){
            case MOCK:
                return new MockWhitelistModule(mockConfiguration, provider, mockDelay, configuration);
            default:
                return new AccessoryServiceProvider(configuration, whitelistCache, deviceInformation, httpServiceWrapper, provider, providerOptions);
        }
    }

    /**
     * Outside MOCK mode, offline accessory work goes to UnsupportedOfflineOperations.
     */
    public static AbstractMockProvider createOfflineAccessoryProcessor(MockConfiguration mockConfiguration, MockDelay mockDelay, Configuration configuration, Provider provider, ProviderOptions providerOptions) {
        switch (providerOptions.getProviderMode()){
            case MOCK:
                return new MockWhitelistModule(mockConfiguration, provider, mockDelay, configuration);
            default:
                return new UnsupportedOfflineOperations(provider);
        }
    }

    /**
     * The database is fetched from databaseManager only in the default branch, so MOCK mode never
     * touches it.
     */
    public static LegacyOfflineStorageManager createStorageManager(MockConfiguration mockConfiguration, ProviderOptions providerOptions, DeviceInformation deviceInformation, Provider provider, MposDatabaseProvider databaseManager, StringCipher encryptor) {
        switch (providerOptions.getProviderMode()) {
            case MOCK:
                return new MockOfflineStorageManager(mockConfiguration, provider);
            default:
                MposDatabase database = databaseManager.getDatabase();

                // The storage is scoped by the merchant identifier and uses the caller's cipher;
                // createTransactionProcessor passes a PlainStringCipher.
                SqliteOfflineStorage sqLiteOfflineStorage = new SqliteOfflineStorage(providerOptions.getMerchantIdentifier(), database, deviceInformation.getISO8601DateFormat(),
                        providerOptions.getProviderMode(), encryptor);

                return new LegacyOfflineStorageManagerImpl(sqLiteOfflineStorage);
        }
    }
}
