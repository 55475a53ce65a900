/*
 * Builds the collaborators a payment provider needs: online and offline transaction processors,
 * transaction query processors, accessory processors, offline storage managers and the workflow
 * for alternative payment methods. Every factory switches on the provider mode read from
 * ProviderOptions. No state is kept between calls, so each call builds new objects. The storage
 * manager from createStorageManager has the type that createOfflineTransactionProcessor and
 * createOfflineTransactionQueryProcessor take, and the TransactionOperations from
 * createTransactionQueryProcessor has the type that createAlternativeMethodTransactionWorkflow
 * takes for its completion monitor.
 */
package io.mpos.shared.provider;

import io.mpos.core.common.obfuscated.AccessoryOperations;
import io.mpos.core.common.obfuscated.AccessoryTransactionProvider;
import io.mpos.core.common.obfuscated.AlternativeMethodTransactionWorkflow;
import io.mpos.core.common.obfuscated.MockAccessoryProvisioner;
import io.mpos.core.common.obfuscated.MockOfflineStorageManager;
import io.mpos.core.common.obfuscated.MockTransactionProcessor;
import io.mpos.core.common.obfuscated.MockTransactionQueryProcessor;
import io.mpos.core.common.obfuscated.OfflineStorageFactory;
import io.mpos.core.common.obfuscated.OfflineTransactionProcessorImpl;
import io.mpos.core.common.obfuscated.OfflineTransactionProvider;
import io.mpos.core.common.obfuscated.SydatraAccessoryProcessor;
import io.mpos.core.common.obfuscated.SydatraTransactionProcessor;
import io.mpos.core.common.obfuscated.ReceiptParameters;
import io.mpos.core.common.obfuscated.ReceiptProvider;
import io.mpos.core.common.obfuscated.RequestFactory;
import io.mpos.core.common.obfuscated.ServiceWrapper;
import io.mpos.core.common.obfuscated.StorageManagerImpl;
import io.mpos.core.common.obfuscated.StubAccessoryOperations;
import io.mpos.core.common.obfuscated.TransactionCompletionMonitor;
import io.mpos.core.common.obfuscated.TransactionOperations;
import io.mpos.featuretoggles.FeatureToggleManager;
import io.mpos.mock.MockConfiguration;
import io.mpos.mock.MockDelay;
import io.mpos.mock.MockState;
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

/**
 * Static factories that pick a mock or a real implementation of each provider collaborator from
 * ProviderOptions.getProviderMode(). MOCK is the only mode handled specially; every other mode
 * gets the real implementation.
 */
public class ProviderHelper {

    /**
     * Builds the workflow for alternative payment methods, paired with a completion monitor that
     * checks transaction status through transactionQueryProcessor.
     */
    public static AlternativeMethodTransactionWorkflow createAlternativeMethodTransactionWorkflow(DefaultTransaction transaction,
                                                                                                  Profiler profiler,
                                                                                                  OnlineTransactionProcessor transactionProcessor,
                                                                                                  TransactionOperations transactionQueryProcessor,
                                                                                                  DelayConfig delayConfig,
                                                                                                  Locale locale,
                                                                                                  VoidQueue voidQueue,
                                                                                                  ProviderOptions providerOptions,
                                                                                                  FeatureToggleManager featureToggleManager, TransactionListener transactionListener) {
        // A new single-thread scheduled executor is created on every call, so each workflow's
        // monitor runs its checks on its own thread. The polling timeout from delayConfig is
        // passed for both of the last two duration arguments, after the constant 2L.
        TransactionCompletionMonitor transactionCompletionMonitor = new TransactionCompletionMonitor(transactionQueryProcessor, 2L, delayConfig.getPollingTransactionTimeout(), delayConfig.getPollingTransactionTimeout(), Executors.newSingleThreadScheduledExecutor());
        // Localization and the event bus come from their singletons rather than from parameters,
        // so callers of this factory cannot substitute them.
        return new AlternativeMethodTransactionWorkflow(transaction, profiler, transactionProcessor, transactionCompletionMonitor, LocalizationServer.getInstance(), BusProvider.getInstance(), locale, transactionListener, voidQueue, providerOptions, featureToggleManager);
    }

    /**
     * MOCK mode gets a MockTransactionProcessor in ONLINE mode, backed by a mock storage manager.
     * Every other mode gets a SydatraTransactionProcessor built on a RequestFactory.
     */
    public static OnlineTransactionProcessor createTransactionProcessor(MockConfiguration mockConfiguration,
                                                                        MockDelay mockDelay,
                                                                        MockState mockState,
                                                                        DelayConfig delayConfig,
                                                                        Configuration configuration,
                                                                        WhitelistCache whitelistCache,
                                                                        DeviceInformation deviceInformation,
                                                                        Provider provider,
                                                                        ProviderOptions providerOptions,
                                                                        ServiceWrapper serviceWrapper,
                                                                        ReceiptParameters receiptParameters,
                                                                        Profiler profiler,
                                                                        MetricsSenderBoundary metricsSenderBoundary,
                                                                        VoidQueue voidQueue,
                                                                        FeatureToggleManager featureToggleManager,
                                                                        MposDatabaseProvider databaseManager) {

        // A switch on an enum throws NullPointerException when getProviderMode() returns null, so
        // a mode must be set before any factory here is called. The same holds for every switch
        // below.
        switch (providerOptions.getProviderMode()) {
            // In this branch the parameters for the real processor are ignored: whitelistCache,
            // serviceWrapper, receiptParameters, metricsSenderBoundary, voidQueue and
            // featureToggleManager.
            case MOCK:
                // createStorageManager receives the same providerOptions, so in this branch it
                // returns the mock storage manager and databaseManager is not used.
                LegacyOfflineStorageManager mockStorageManager = ProviderHelper.createStorageManager(
                        mockConfiguration, providerOptions, deviceInformation, provider, databaseManager);
                // The storage manager is built inside this call rather than passed in. In MOCK
                // mode, this online processor and an offline processor built from a separate
                // createStorageManager call therefore each hold their own
                // MockOfflineStorageManager.
                return new MockTransactionProcessor(mockConfiguration,
                                                    mockDelay,
                                                    mockState,
                                                    delayConfig,
                                                    provider,
                                                    TransactionMode.ONLINE, configuration, mockStorageManager, profiler);
            // The default branch covers every mode other than MOCK, so any other enum value gets
            // the network-backed processor without being named here.
            default:
                // This one DTOConversionHelper instance is given to both the request factory and
                // the processor, so both convert DTOs with the same helper.
                final DTOConversionHelper dtoConversionHelper = new DTOConversionHelper();
                // The request factory is built fresh for this processor. It is not shared with the
                // one that createTransactionQueryProcessor builds for queries.
                RequestFactory requestFactory = getTransactionServiceFactory(deviceInformation, providerOptions, serviceWrapper, dtoConversionHelper, receiptParameters, profiler);
                // mockConfiguration, mockDelay, mockState, delayConfig and provider are not used
                // in this branch.
                return new SydatraTransactionProcessor(configuration, whitelistCache, providerOptions, featureToggleManager, dtoConversionHelper, requestFactory, metricsSenderBoundary, profiler, voidQueue);
        }
    }

    /**
     * The offline-DTO converter inside the factory reuses the caller's conversion helper and
     * formats dates with the device's ISO 8601 format.
     */
    @NotNull
    private static RequestFactory getTransactionServiceFactory(DeviceInformation deviceInformation,
                                                               ProviderOptions providerOptions,
                                                               ServiceWrapper serviceWrapper,
                                                               DTOConversionHelper conversionHelper,
                                                               ReceiptParameters receiptParameters,
                                                               Profiler profiler) {
        // The ISO 8601 date format is read from deviceInformation on each call. The converter is
        // bound to the helper passed in, so offline DTOs use the same conversion instance as the
        // request factory.
        TransactionToOfflineTransactionDtoConverter transactionToOfflineTransactionDtoConverter = new TransactionToOfflineTransactionDtoConverter(conversionHelper, deviceInformation.getISO8601DateFormat());
        // The conversion helper reaches the factory twice: once directly and once inside the
        // offline-DTO converter. Both paths therefore share one instance.
        return new RequestFactory(deviceInformation, providerOptions, serviceWrapper, conversionHelper, transactionToOfflineTransactionDtoConverter, receiptParameters, profiler);
    }

    /**
     * MOCK reuses MockTransactionProcessor in OFFLINE mode on the given storage manager. Any other
     * mode gets OfflineTransactionProcessorImpl, which is also handed the current non-MOCK
     * provider mode.
     */
    public static OfflineTransactionProcessor createOfflineTransactionProcessor(MockConfiguration mockConfiguration,
                                                                                MockDelay mockDelay,
                                                                                MockState mockState,
                                                                                DelayConfig delayConfig,
                                                                                Configuration configuration,
                                                                                Provider provider,
                                                                                LegacyOfflineStorageManager storageManager,
                                                                                ReceiptProvider receiptFactory,
                                                                                ProviderOptions providerOptions,
                                                                                Profiler profiler) {
        // Unlike createTransactionProcessor, this factory does not build its own storage manager.
        // The MOCK and non-MOCK branches both work on the storageManager the caller passes in.
        switch (providerOptions.getProviderMode()) {
            case MOCK:
                // In MOCK mode, storageManager can be the MockOfflineStorageManager that
                // createStorageManager returns for the same options. The mock processor runs in
                // OFFLINE mode over it, and receiptFactory is ignored.
                return new MockTransactionProcessor(mockConfiguration,
                                                    mockDelay,
                                                    mockState,
                                                    delayConfig,
                                                    provider,
                                                    TransactionMode.OFFLINE, configuration, storageManager, profiler);
            default:
                // The provider mode is passed through as read from the options. Since MOCK is
                // handled above, this constructor only ever receives a non-MOCK mode.
                return new OfflineTransactionProcessorImpl(configuration, storageManager, receiptFactory, providerOptions.getProviderMode(), profiler);
        }
    }

    /**
     * Outside MOCK, each call builds its own conversion helper and request factory. They are not
     * shared with the processor returned by createTransactionProcessor.
     */
    public static TransactionOperations createTransactionQueryProcessor(MockConfiguration mockConfiguration,
                                                                        MockDelay mockDelay,
                                                                        MockState mockState,
                                                                        DeviceInformation deviceInformation,
                                                                        Provider provider,
                                                                        ProviderOptions providerOptions,
                                                                        ServiceWrapper serviceWrapper,
                                                                        ReceiptParameters receiptParameters,
                                                                        Profiler profiler) {
        // The online query path is chosen by provider mode. Online results are fetched through a
        // request factory, not read from local storage.
        switch (providerOptions.getProviderMode()) {
            case MOCK:
                // In MOCK mode, deviceInformation, serviceWrapper, receiptParameters and profiler
                // are not used. Only the mock settings and the provider shape the results.
                return new MockTransactionQueryProcessor(mockConfiguration, provider, TransactionMode.ONLINE, mockDelay, mockState);
            default:
                // The helper is created per call and passed both into the request factory and into
                // the AccessoryTransactionProvider. Queries from one processor therefore share one
                // converter instance.
                final DTOConversionHelper dtoConversionHelper = new DTOConversionHelper();
                RequestFactory requestFactory = getTransactionServiceFactory(deviceInformation, providerOptions, serviceWrapper, dtoConversionHelper, receiptParameters, profiler);
                // AccessoryTransactionProvider receives the provider, the freshly built request
                // factory and the same conversion helper. It is returned as TransactionOperations,
                // the type the completion monitor in createAlternativeMethodTransactionWorkflow
                // polls.
                return new AccessoryTransactionProvider(provider, requestFactory, dtoConversionHelper);
        }
    }

    /**
     * Offline queries read from the given storage manager. In MOCK mode the mock query processor
     * runs in OFFLINE mode instead.
     */
    public static TransactionOperations createOfflineTransactionQueryProcessor(MockConfiguration mockConfiguration,
                                                                               MockDelay mockDelay,
                                                                               MockState mockState,
                                                                               Provider provider,
                                                                               LegacyOfflineStorageManager storagemanager,
                                                                               ReceiptProvider receiptFactory,
                                                                               ProviderOptions providerOptions) {
        // Mirrors createTransactionQueryProcessor, but real queries read from local storage
        // instead of going through a request factory.
        switch (providerOptions.getProviderMode()) {
            case MOCK:
                // The mock query processor is built exactly as for online queries, except for
                // TransactionMode.OFFLINE. storagemanager and receiptFactory are ignored here.
                return new MockTransactionQueryProcessor(mockConfiguration, provider, TransactionMode.OFFLINE, mockDelay, mockState);
            default:
                // OfflineTransactionProvider takes the caller's storage manager and receipt
                // provider. Offline queries see whatever transactions that storage manager holds.
                return new OfflineTransactionProvider(provider, storagemanager, receiptFactory);
        }
    }

    /**
     * Outside MOCK, accessory handling goes through SydatraAccessoryProcessor, which needs the
     * whitelist cache, device information and service wrapper.
     */
    public static AccessoryOperations createAccessoryProcessor(MockConfiguration mockConfiguration,
                                                               MockDelay mockDelay,
                                                               Configuration configuration,
                                                               WhitelistCache whitelistCache,
                                                               DeviceInformation deviceInformation,
                                                               Provider provider,
                                                               ProviderOptions providerOptions,
                                                               ServiceWrapper serviceWrapper) {
        // Chooses how accessories are handled online. The mock path ignores whitelistCache,
        // deviceInformation and serviceWrapper.
        switch (providerOptions.getProviderMode()) {
            case MOCK:
                // The mock provisioner takes the configuration in addition to the mock settings
                // and the provider. createOfflineAccessoryProcessor builds it with the same
                // arguments.
                return new MockAccessoryProvisioner(mockConfiguration, provider, mockDelay, configuration);
            default:
                // The real processor receives the full providerOptions object, not only the mode,
                // together with the service wrapper it uses to reach the backend.
                return new SydatraAccessoryProcessor(configuration, whitelistCache, deviceInformation, serviceWrapper, provider, providerOptions);
        }
    }

    /**
     * Outside MOCK, offline accessory operations use StubAccessoryOperations, which takes only the
     * provider.
     */
    public static AccessoryOperations createOfflineAccessoryProcessor(MockConfiguration mockConfiguration,
                                                                      MockDelay mockDelay,
                                                                      Configuration configuration,
                                                                      Provider provider,
                                                                      ProviderOptions providerOptions) {
        // The offline accessory factory has no service wrapper or whitelist cache among its
        // parameters, so no network-backed accessory processor can be built here.
        switch (providerOptions.getProviderMode()) {
            case MOCK:
                // This is the same construction as in createAccessoryProcessor, so in MOCK mode
                // online and offline accessory handling are separate instances built from
                // identical arguments.
                return new MockAccessoryProvisioner(mockConfiguration, provider, mockDelay, configuration);
            default:
                // Outside MOCK, mockConfiguration, mockDelay and configuration are not used. Only
                // the provider reaches StubAccessoryOperations.
                return new StubAccessoryOperations(provider);
        }
    }

    /**
     * Only non-MOCK modes open the database. The storage factory there receives the merchant
     * identifier, the device's ISO 8601 date format and the provider mode.
     */
    public static LegacyOfflineStorageManager createStorageManager(MockConfiguration mockConfiguration,
                                                                   ProviderOptions providerOptions,
                                                                   DeviceInformation deviceInformation,
                                                                   Provider provider,
                                                                   MposDatabaseProvider databaseManager) {
        // createTransactionProcessor calls this factory for its MOCK branch, so the mock path
        // below must not need databaseManager.
        switch (providerOptions.getProviderMode()) {
            case MOCK:
                // databaseManager is not dereferenced in this branch. In MOCK mode a null database
                // provider therefore passes through without error.
                return new MockOfflineStorageManager(mockConfiguration, provider);
            default:
                // getDatabase() is called on every non-MOCK call of this factory. Each
                // StorageManagerImpl is built on whatever database instance the provider returns
                // at that moment.
                final MposDatabase database = databaseManager.getDatabase();
                // Offline records are scoped by the merchant identifier from the options. Dates
                // are written with the device's ISO 8601 format, the same format the offline-DTO
                // converter in getTransactionServiceFactory uses.
                final OfflineStorageFactory offlineStorageFactory = new OfflineStorageFactory(providerOptions.getMerchantIdentifier(), database, deviceInformation.getISO8601DateFormat(), providerOptions.getProviderMode());
                // StorageManagerImpl is built only from the storage factory. It reaches the
                // merchant identifier, database, date format and mode only through that factory.
                return new StorageManagerImpl(offlineStorageFactory);
        }
    }
}
