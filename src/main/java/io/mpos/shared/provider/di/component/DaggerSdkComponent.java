/*
 * Builds the SDK's object graph with Dagger. A root component owns the shared objects: the OkHttp
 * client, service wrapper, caches, metrics sender, void queue and plugins. From the root,
 * defaultProviderComponentBuilder yields a DefaultProviderComponent per ProviderOptions, which in
 * turn yields TransactionComponent instances per configuration and transaction and
 * PeriodicalUpdateRunnerComponent instances per ExecutorConfig, while
 * paymentFeatureComponentBuilder yields a PaymentFeatureComponent per merchant. Each component
 * wires its providers once in initialize, wrapping scoped bindings in DoubleCheck so the first
 * result is cached for that component. Nested components read their parents' provider fields
 * directly, so a parent must be fully initialized before a child is built, which the constructors
 * ensure.
 */
package io.mpos.shared.provider.di.component;

import dagger.internal.DaggerGenerated;
import dagger.internal.DelegateFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;

import io.mpos.backend.api.SdkBackendApi;
import io.mpos.cache.CacheableMerchantSecret;
import io.mpos.cache.MemoryCache;
import io.mpos.core.common.obfuscated.SchedulerGateway;
import io.mpos.core.common.obfuscated.AccessoryOperations;
import io.mpos.core.common.obfuscated.PaymentVerificationDetails;
import io.mpos.core.common.obfuscated.TransactionSummary;
import io.mpos.core.common.obfuscated.PaymentFeature;
import io.mpos.core.common.obfuscated.TransactionGateway;
import io.mpos.core.common.obfuscated.PaymentGateway;
import io.mpos.core.common.obfuscated.ServiceWrapper;
import io.mpos.core.common.obfuscated.HttpSdkBackendApi;
import io.mpos.core.common.obfuscated.DeviceServiceFactory;
import io.mpos.core.common.obfuscated.ProviderFactory;
import io.mpos.core.common.obfuscated.SydatraAccountsProcessorAssistedFactory;
import io.mpos.core.common.obfuscated.SydatraAccountsProcessorModuleFactory;
import io.mpos.core.common.obfuscated.AccessoryUpdateTracker;
import io.mpos.core.common.obfuscated.PaymentAccessoryFactory;
import io.mpos.core.common.obfuscated.AccessoryStatusWorkflowFactoryImpl;
import io.mpos.core.common.obfuscated.AccessoryStatusWorkflowCreator;
import io.mpos.core.common.obfuscated.PaymentWorkflowFactory;
import io.mpos.core.common.obfuscated.AccessoryUpdateWorkflowFactoryImpl;
import io.mpos.core.common.obfuscated.AccessoryUpdateWorkflow_Factory;
import io.mpos.core.common.obfuscated.ProcessingWorkflowFactory;
import io.mpos.core.common.obfuscated.WorkflowContextFactory;
import io.mpos.core.common.obfuscated.StartableWorkflow;
import io.mpos.core.common.obfuscated.AccessoryWorkflowFactory;
import io.mpos.core.common.obfuscated.AccessoryWorkflowFactoryProvider;
import io.mpos.core.common.obfuscated.WorkflowModule;
import io.mpos.core.common.obfuscated.WorkflowFactory;
import io.mpos.core.common.obfuscated.PaymentFlowFactory;
import io.mpos.core.common.obfuscated.AuthenticationWorkflowCreator;
import io.mpos.core.common.obfuscated.AuthenticationWorkflowFactory;
import io.mpos.core.common.obfuscated.AccessoryUpdateCheckWorkflowFactory;
import io.mpos.core.common.obfuscated.PaymentWorkflowCreator;
import io.mpos.core.common.obfuscated.AccessoryUpdateCheckWorkflow_Factory;
import io.mpos.core.common.obfuscated.OfflineAccessoryFactory;
import io.mpos.core.common.obfuscated.AccessoryGateFactory;
import io.mpos.core.common.obfuscated.AccessoryGateFactoryProvider;
import io.mpos.core.common.obfuscated.OfflineConfigurationInitializer;
import io.mpos.core.common.obfuscated.OfflineConfigurationInitializerFactory;
import io.mpos.core.common.obfuscated.AccessoryUpdateFactory;
import io.mpos.core.common.obfuscated.TransactionFlowFactoryImpl;
import io.mpos.core.common.obfuscated.TransactionFlowFactory;
import io.mpos.core.common.obfuscated.PaymentMagstripeChargeWorkflow;
import io.mpos.core.common.obfuscated.PaymentMagstripeChargeWorkflowFactory;
import io.mpos.core.common.obfuscated.GiftCardTransactionWorkflow;
import io.mpos.core.common.obfuscated.GiftCardTransactionWorkflowFactory;
import io.mpos.core.common.obfuscated.PaymentAccessoryDisplayer;
import io.mpos.core.common.obfuscated.DefaultPaymentAccessoryDisplayer;
import io.mpos.core.common.obfuscated.DefaultPaymentAccessoryDisplayerFactory;
import io.mpos.core.common.obfuscated.MagstripeRefundWorkflowFactory;
import io.mpos.core.common.obfuscated.MagstripeRefundWorkflowFactoryImpl;
import io.mpos.core.common.obfuscated.MagstripeRefundWorkflowProviders;
import io.mpos.core.common.obfuscated.PaymentMotoWorkflow;
import io.mpos.core.common.obfuscated.PaymentMotoWorkflowFactory;
import io.mpos.core.common.obfuscated.PaymentOfflineIccChargeWorkflow;
import io.mpos.core.common.obfuscated.PaymentOfflineIccChargeWorkflowFactory;
import io.mpos.core.common.obfuscated.PaymentQuickChipIccRefundWorkflow;
import io.mpos.core.common.obfuscated.PaymentQuickChipIccRefundWorkflowFactory;
import io.mpos.core.common.obfuscated.PaymentDisplayModule;
import io.mpos.core.common.obfuscated.PaymentTextDisplayerHelperCommonFactory;
import io.mpos.core.common.obfuscated.PaymentUsMagstripeChargeWorkflow;
import io.mpos.core.common.obfuscated.PaymentUsMagstripeChargeWorkflowFactory;
import io.mpos.core.common.obfuscated.PaymentUsMagstripeRefundWorkflow;
import io.mpos.core.common.obfuscated.PaymentUsMagstripeRefundWorkflowFactory;
import io.mpos.core.common.obfuscated.OfflineChargeWorkflowSelector;
import io.mpos.core.common.obfuscated.ChargeWorkflowFactory;
import io.mpos.core.common.obfuscated.RefundWorkflowSelector;
import io.mpos.core.common.obfuscated.RefundWorkflowFactory;
import io.mpos.core.common.obfuscated.FormatterFactory;
import io.mpos.core.common.obfuscated.MetricsAction;
import io.mpos.core.common.obfuscated.MetricsDispatchState;
import io.mpos.core.common.obfuscated.MetricsBackendGateway;
import io.mpos.externallogger.ExternalLogsUploader;
import io.mpos.feature.Feature;
import io.mpos.featuretoggles.FeatureToggle;
import io.mpos.featuretoggles.FeatureToggleManager;
import io.mpos.featuretoggles.FeatureToggleManagerProvider;
import io.mpos.featuretoggles.Storage;
import io.mpos.mock.Breakpoints;
import io.mpos.mock.MockConfiguration;
import io.mpos.mock.MockDelay;
import io.mpos.mock.MockState;
import io.mpos.network.jwt.DefaultJwtTokenRepository;
import io.mpos.network.jwt.DefaultJwtTokenRepository_Factory;
import io.mpos.network.jwt.JwtAuthenticationInterceptor;
import io.mpos.network.jwt.JwtAuthenticationInterceptor_Factory;
import io.mpos.platform.AbstractImageHelper;
import io.mpos.platform.AssetsLoader;
import io.mpos.platform.DeviceInformation;
import io.mpos.platform.EventDispatcher;
import io.mpos.platform.MainScopeProvider;
import io.mpos.platform.PlatformToolkit;
import io.mpos.platform.SqlDriverFactory;
import io.mpos.provider.ProviderMode;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.TransactionPlugin;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.cache.WhitelistCache;
import io.mpos.shared.config.DelayConfig;
import io.mpos.shared.helper.AssetsHandler;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.helper.SdkBuildType;
import io.mpos.shared.metrics.MetricsSenderBoundary;
import io.mpos.shared.network.services.ForceVoidTransactionServiceFactory;
import io.mpos.shared.network.services.ForceVoidTransactionServiceFactory_Impl;
import io.mpos.shared.network.services.ForceVoidTransactionService_Factory;
import io.mpos.shared.processors.AccountProcessorFactory;
import io.mpos.shared.processors.AccountProcessorFactory_Impl;
import io.mpos.shared.processors.AccountProcessor_Factory;
import io.mpos.shared.processors.OnlineTransactionProcessor;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.processors.sydatra.VoidQueue;
import io.mpos.shared.processors.sydatra.VoidQueueStorage;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.provider.DefaultProviderModule_Companion_ProvideAccessoryProcessorFactory;
import io.mpos.shared.provider.DefaultProviderModule_Companion_ProvideImageHelperFactory;
import io.mpos.shared.provider.DefaultProviderModule_Companion_ProvideLocaleFactory;
import io.mpos.shared.provider.DefaultProviderModule_Companion_ProvideOfflineConfigurationFactory;
import io.mpos.shared.provider.DefaultProviderModule_Companion_ProvideOnlineConfigurationFactory;
import io.mpos.shared.provider.DefaultProviderModule_Companion_ProvideProviderFactory;
import io.mpos.shared.provider.DefaultProviderModule_Companion_ProvideProviderOptionsFactory;
import io.mpos.shared.provider.DefaultProviderModule_Companion_ProvideStorageManagerFactory;
import io.mpos.shared.provider.DefaultProviderModule_Companion_ProvideTransactionProcessorFactory;
import io.mpos.shared.provider.DefaultProviderModule_Companion_ProvideWhitelistCacheFactory;
import io.mpos.shared.provider.MposDatabaseProvider;
import io.mpos.shared.provider.MposDatabaseProvider_Factory;
import io.mpos.shared.provider.ProcessorModule;
import io.mpos.shared.provider.ProcessorModule_AbstractTransactionProcessorFactory;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.provider.configuration.OfflineConfiguration;
import io.mpos.shared.provider.configuration.OnlineConfiguration;
import io.mpos.shared.provider.di.module.AssetsHandlerModule;
import io.mpos.shared.provider.di.module.AssetsHandlerModule_AssetsHandlerFactory;
import io.mpos.shared.provider.di.module.AssetsHandlerModule_AssetsLoaderFactory;
import io.mpos.shared.provider.di.module.CachesModule;
import io.mpos.shared.provider.di.module.CachesModule_FeatureToggleOverrideMemCacheFactory;
import io.mpos.shared.provider.di.module.CachesModule_MerchantMemCacheFactory;
import io.mpos.shared.provider.di.module.DeviceInformationModule;
import io.mpos.shared.provider.di.module.DeviceInformationModule_DeviceInformationFactory;
import io.mpos.shared.provider.di.module.EventDispatcherModule;
import io.mpos.shared.provider.di.module.EventDispatcherModule_ProvideCoroutineScopesFactory;
import io.mpos.shared.provider.di.module.EventDispatcherModule_ProvideEventDispatcherFactory;
import io.mpos.shared.provider.di.module.EventDispatcherModule_ProvideExecutorFactory;
import io.mpos.shared.provider.di.module.ExecutorsModule;
import io.mpos.shared.provider.di.module.ExecutorsModule_ProvideExecutorServiceFactory;
import io.mpos.shared.provider.di.module.ExternalLogsUploaderModule;
import io.mpos.shared.provider.di.module.ExternalLogsUploaderModule_ExternalLogsUploaderFactory;
import io.mpos.shared.provider.di.module.FeatureToggleManagerModule;
import io.mpos.shared.provider.di.module.FeatureToggleManagerModule_ProvideFeatureToggleManagerFactory;
import io.mpos.shared.provider.di.module.FeatureToggleManagerProviderModule;
import io.mpos.shared.provider.di.module.FeatureToggleManagerProviderModule_ProvideFeatureToggleManagerProviderFactory;
import io.mpos.shared.provider.di.module.FeatureToggleManagerProviderModule_StorageFactory;
import io.mpos.shared.provider.di.module.HttpServiceWrapperModule;
import io.mpos.shared.provider.di.module.HttpServiceWrapperModule_HttpServiceWrapperFactory;
import io.mpos.shared.provider.di.module.HttpServiceWrapperModule_InterceptorsFactory;
import io.mpos.shared.provider.di.module.HttpServiceWrapperModule_ProvideBackendApi$mpos_coreFactory;
import io.mpos.shared.provider.di.module.HttpServiceWrapperModule_ProvideOkHttpClientFactory;
import io.mpos.shared.provider.di.module.MetricsModule;
import io.mpos.shared.provider.di.module.MetricsModule_ProvideMetricsBackendGateway$mpos_coreFactory;
import io.mpos.shared.provider.di.module.MetricsModule_ProvideMetricsSender$mpos_coreFactory;
import io.mpos.shared.provider.di.module.MetricsModule_ProvideMetricsSenderFeature$mpos_coreFactory;
import io.mpos.shared.provider.di.module.MetricsModule_ProvideSchedulerGateway$mpos_coreFactory;
import io.mpos.shared.provider.di.module.MockConfigurationModule;
import io.mpos.shared.provider.di.module.MockConfigurationModule_ProvideBreakPointsFactory;
import io.mpos.shared.provider.di.module.MockConfigurationModule_ProvideDelayConfigFactory;
import io.mpos.shared.provider.di.module.MockConfigurationModule_ProvideMockConfigurationFactory;
import io.mpos.shared.provider.di.module.MockConfigurationModule_ProvideMockDelayFactory;
import io.mpos.shared.provider.di.module.MockConfigurationModule_ProvideMockStateFactory;
import io.mpos.shared.provider.di.module.PeriodicalUpdatePluginModule;
import io.mpos.shared.provider.di.module.PeriodicalUpdatePluginModule_AccessoryUpdateTrackerPlugin$mpos_coreFactory;
import io.mpos.shared.provider.di.module.PeriodicalUpdatePluginModule_TransactionPluginFactory;
import io.mpos.shared.provider.di.module.PeriodicalUpdateRunnerModule;
import io.mpos.shared.provider.di.module.PeriodicalUpdateRunnerModule_PeriodicalUpdateRunner$mpos_coreFactory;
import io.mpos.shared.provider.di.module.PlatformToolkitModule;
import io.mpos.shared.provider.di.module.PlatformToolkitModule_PlatformToolkitFactory;
import io.mpos.shared.provider.di.module.PlatformToolkitModule_SqlDriverFactoryFactory;
import io.mpos.shared.provider.di.module.ProfilerModule;
import io.mpos.shared.provider.di.module.ProfilerModule_ProvideProfilerFactory;
import io.mpos.shared.provider.di.module.VoidQueueModule;
import io.mpos.shared.provider.di.module.VoidQueueModule_VoidQueueFactory;
import io.mpos.shared.provider.di.module.VoidQueueModule_VoidQueueStorageFactory;
import io.mpos.shared.storage.LegacyOfflineStorageManager;
import io.mpos.shared.transactionprovider.DefaultTransactionProvider;
import io.mpos.shared.transactionprovider.DefaultTransactionProvider_Factory;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.updatecheck.ExecutorConfig;
import io.mpos.shared.updatecheck.PeriodicalUpdateRunner;
import io.mpos.shared.workflows.DefaultTransactionWorkflow;
import io.mpos.shared.workflows.PaymentChargeRefundWorkflowFactory;
import io.mpos.shared.workflows.PaymentChargeRefundWorkflowFactory_Impl;
import io.mpos.shared.workflows.PaymentChargeRefundWorkflow_Factory;
import io.mpos.transactionprovider.TransactionProvider;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import javax.inject.Provider;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * Scoping lives in this object's DoubleCheck fields and not in statics, so two roots built from
 * two builders hold separate OkHttp clients, void queues, caches and metrics pipelines. Nested
 * components keep a reference to the root that made them and share its scoped instances.
 */
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class DaggerSdkComponent implements SdkComponent {
  // Scoped, and fed to the assets handler, the platform toolkit, the sydatra accounts processor
  // and assetsLoader(), so all of them share the one AssetsLoader this root caches.
  private Provider<AssetsLoader> assetsLoaderProvider;

  // Kept because platformToolkit() and sqlDriverFactory() call the module's static factory methods
  // directly rather than through a provider; initialize passes the same module into the
  // provider-based factories.
  private final PlatformToolkitModule platformToolkitModule;

  // Needed only by eventDispatcher(), which calls the module each time instead of reusing
  // provideEventDispatcherProvider.
  private final EventDispatcherModule eventDispatcherModule;

  // The raw value is handed straight to the toolkit factory in platformToolkit(); the same value
  // is also wrapped as sdkBuildTypeProvider for provider-based bindings.
  private final SdkBuildType sdkBuildType;

  // Used only by externalLogsUploader(); initialize wires no provider for the uploader, so its
  // module method runs on every call.
  private final ExternalLogsUploaderModule externalLogsUploaderModule;

  // Self reference passed to each nested builder so the nested components can read this root's
  // provider fields.
  private final DaggerSdkComponent sdkComponent = this;

  private Provider<MockConfiguration> provideMockConfigurationProvider;

  private Provider<Breakpoints> provideBreakPointsProvider;

  private Provider<DelayConfig> provideDelayConfigProvider;

  private Provider<MockDelay> provideMockDelayProvider;

  // Scoped device information shared by the JWT repository, the sydatra backend API, the accounts
  // processor, the force-void service, the platform toolkit and the log uploader.
  private Provider<DeviceInformation> deviceInformationProvider;

  private Provider<Profiler> provideProfilerProvider;

  private Provider<SdkBuildType> sdkBuildTypeProvider;

  // Interceptor list from the HTTP module, read once by the OkHttp client factory; being scoped,
  // later gets return the same list.
  private Provider<List<Interceptor>> interceptorsProvider;

  private Provider<DefaultJwtTokenRepository> defaultJwtTokenRepositoryProvider;

  // Merchant cache shared with the feature toggle manager provider, the metrics backend gateway
  // and every PaymentFeatureComponent's server gateway and transaction provider.
  private Provider<MemoryCache<String, CacheableMerchantSecret>> merchantMemCacheProvider;

  private Provider<MemoryCache<FeatureToggle, Boolean>> featureToggleOverrideMemCacheProvider;

  // Starts as a DelegateFactory placeholder so bindings built before the wrapper exists can
  // capture it; once initialize sets the delegate, gets forward to the scoped wrapper.
  private Provider<ServiceWrapper> httpServiceWrapperProvider;

  private Provider<HttpSdkBackendApi> sydatraBackendApiProvider;

  // Scoped backend API shared by the feature toggle manager provider, the metrics backend gateway
  // and the server gateway of every PaymentFeatureComponent.
  private Provider<SdkBackendApi> provideBackendApi$mpos_coreProvider;

  private Provider<Storage> storageProvider;

  private Provider<FeatureToggleManagerProvider> provideFeatureToggleManagerProvider;

  private Provider<JwtAuthenticationInterceptor> jwtAuthenticationInterceptorProvider;

  private Provider<AssetsHandler> assetsHandlerProvider;

  private Provider<OkHttpClient> provideOkHttpClientProvider;

  // The three plain factory fields below hold the objects that the assisted factory wrappers are
  // built around; they are not Providers themselves and are read only inside initialize.
  private SydatraAccountsProcessorModuleFactory sydatraAccountProcessorProvider;

  private Provider<ProviderFactory> sydatraAccountProcessorFactoryProvider;

  private AccountProcessor_Factory accountProcessorProvider;

  private Provider<AccountProcessorFactory> accountProcessorFactoryProvider;

  private ForceVoidTransactionService_Factory forceVoidTransactionServiceProvider;

  private Provider<ForceVoidTransactionServiceFactory> forceVoidTransactionServiceFactoryProvider;

  private Provider<SchedulerGateway> provideSchedulerGateway$mpos_coreProvider;

  private Provider<MetricsBackendGateway> provideMetricsBackendGateway$mpos_coreProvider;

  private Provider<Feature<MetricsDispatchState, MetricsAction>> provideMetricsSenderFeature$mpos_coreProvider;

  private Provider<MetricsSenderBoundary> provideMetricsSender$mpos_coreProvider;

  // Unscoped: each get runs the module's executor method again, and so does each get of the event
  // dispatcher provider that depends on it.
  private Provider<ExecutorService> provideExecutorProvider;

  private Provider<EventDispatcher> provideEventDispatcherProvider;

  // Unscoped and fed the same nine inputs that platformToolkit() passes, so each get of this
  // provider calls the module method again.
  private Provider<PlatformToolkit> platformToolkitProvider;

  private Provider<SqlDriverFactory> sqlDriverFactoryProvider;

  // Unscoped, so every get makes a new database provider; the void queue storage caches the one it
  // receives, and DefaultProvider receives this provider itself.
  private Provider<MposDatabaseProvider> mposDatabaseProvider;

  private Provider<VoidQueueStorage> voidQueueStorageProvider;

  // Scoped void queue returned by voidQueue() and also fed to fragment factories and
  // DefaultProvider, so they all work on the same queue.
  private Provider<VoidQueue> voidQueueProvider;

  private Provider<MockState> provideMockStateProvider;

  // Scoped plugins shared by every DefaultTransactionProvider and every periodical update runner
  // made under this root.
  private Provider<TransactionPlugin> transactionPluginProvider;

  private Provider<AccessoryUpdateTracker> accessoryUpdateTrackerPlugin$mpos_coreProvider;

  // Scoped coroutine scopes shared by DefaultTransactionProvider and by the transaction provider
  // of every PaymentFeatureComponent.
  private Provider<MainScopeProvider> provideCoroutineScopesProvider;

  // Keeps only the four values the direct accessor methods need. The other modules enter the graph
  // solely through factories created in initialize, so they are not stored as fields.
  private DaggerSdkComponent(MockConfigurationModule mockConfigurationModuleParam,
      MetricsModule metricsModuleParam, ProfilerModule profilerModuleParam,
      PlatformToolkitModule platformToolkitModuleParam,
      DeviceInformationModule deviceInformationModuleParam,
      AssetsHandlerModule assetsHandlerModuleParam,
      HttpServiceWrapperModule httpServiceWrapperModuleParam,
      EventDispatcherModule eventDispatcherModuleParam,
      ExternalLogsUploaderModule externalLogsUploaderModuleParam,
      PeriodicalUpdatePluginModule periodicalUpdatePluginModuleParam,
      CachesModule cachesModuleParam,
      FeatureToggleManagerProviderModule featureToggleManagerProviderModuleParam,
      VoidQueueModule voidQueueModuleParam, SdkBuildType sdkBuildTypeParam) {
    this.platformToolkitModule = platformToolkitModuleParam;
    this.eventDispatcherModule = eventDispatcherModuleParam;
    this.sdkBuildType = sdkBuildTypeParam;
    this.externalLogsUploaderModule = externalLogsUploaderModuleParam;
    initialize(mockConfigurationModuleParam, metricsModuleParam, profilerModuleParam, platformToolkitModuleParam, deviceInformationModuleParam, assetsHandlerModuleParam, httpServiceWrapperModuleParam, eventDispatcherModuleParam, externalLogsUploaderModuleParam, periodicalUpdatePluginModuleParam, cachesModuleParam, featureToggleManagerProviderModuleParam, voidQueueModuleParam, sdkBuildTypeParam);
  }

  // Returns a new builder each time; see Builder for which inputs are required and which are
  // defaulted.
  public static SdkComponent.Builder builder() {
    return new Builder();
  }

  // Calls the module for an executor and then a dispatcher on every call. Nothing here caches
  // either one, so each platformToolkit() call goes through the module again.
  private EventDispatcher eventDispatcher() {
    return EventDispatcherModule_ProvideEventDispatcherFactory.provideEventDispatcher(eventDispatcherModule, EventDispatcherModule_ProvideExecutorFactory.provideExecutor(eventDispatcherModule));
  }

  // Goes through platformToolkit(), so each call reruns the toolkit module method before asking it
  // for the SQL driver factory.
  private SqlDriverFactory sqlDriverFactory() {
    return PlatformToolkitModule_SqlDriverFactoryFactory.sqlDriverFactory(platformToolkitModule, platformToolkit());
  }

  // Only wires providers and never calls get, which lets the DelegateFactory placeholder stand in
  // for the service wrapper until its delegate is set near the middle. Factories capture provider
  // references when created, so each field must be assigned before a later step passes it on. A
  // step reordered to read a field while it is still null would hand that factory a null provider.
  @SuppressWarnings("unchecked")
  private void initialize(final MockConfigurationModule mockConfigurationModuleParam,
      final MetricsModule metricsModuleParam, final ProfilerModule profilerModuleParam,
      final PlatformToolkitModule platformToolkitModuleParam,
      final DeviceInformationModule deviceInformationModuleParam,
      final AssetsHandlerModule assetsHandlerModuleParam,
      final HttpServiceWrapperModule httpServiceWrapperModuleParam,
      final EventDispatcherModule eventDispatcherModuleParam,
      final ExternalLogsUploaderModule externalLogsUploaderModuleParam,
      final PeriodicalUpdatePluginModule periodicalUpdatePluginModuleParam,
      final CachesModule cachesModuleParam,
      final FeatureToggleManagerProviderModule featureToggleManagerProviderModuleParam,
      final VoidQueueModule voidQueueModuleParam, final SdkBuildType sdkBuildTypeParam) {
    this.assetsLoaderProvider = DoubleCheck.provider(AssetsHandlerModule_AssetsLoaderFactory.create(assetsHandlerModuleParam));
    this.provideMockConfigurationProvider = DoubleCheck.provider(MockConfigurationModule_ProvideMockConfigurationFactory.create(mockConfigurationModuleParam));
    this.provideBreakPointsProvider = DoubleCheck.provider(MockConfigurationModule_ProvideBreakPointsFactory.create(mockConfigurationModuleParam));
    this.provideDelayConfigProvider = DoubleCheck.provider(MockConfigurationModule_ProvideDelayConfigFactory.create(mockConfigurationModuleParam));
    // Needs the breakpoints and delay config providers assigned just above, which is why it
    // follows them.
    this.provideMockDelayProvider = DoubleCheck.provider(MockConfigurationModule_ProvideMockDelayFactory.create(mockConfigurationModuleParam, provideBreakPointsProvider, provideDelayConfigProvider));
    this.deviceInformationProvider = DoubleCheck.provider(DeviceInformationModule_DeviceInformationFactory.create(deviceInformationModuleParam));
    this.provideProfilerProvider = DoubleCheck.provider(ProfilerModule_ProvideProfilerFactory.create(profilerModuleParam));
    // InstanceFactory returns the builder's value on every get; the value is fixed, so no
    // DoubleCheck caching is needed.
    this.sdkBuildTypeProvider = InstanceFactory.create(sdkBuildTypeParam);
    this.interceptorsProvider = DoubleCheck.provider(HttpServiceWrapperModule_InterceptorsFactory.create(httpServiceWrapperModuleParam));
    this.defaultJwtTokenRepositoryProvider = DoubleCheck.provider(DefaultJwtTokenRepository_Factory.create(deviceInformationProvider));
    this.merchantMemCacheProvider = DoubleCheck.provider(CachesModule_MerchantMemCacheFactory.create(cachesModuleParam));
    // The override cache is built with the build type, so roots built with different SdkBuildType
    // values can get differently configured caches from the module.
    this.featureToggleOverrideMemCacheProvider = DoubleCheck.provider(CachesModule_FeatureToggleOverrideMemCacheFactory.create(cachesModuleParam, sdkBuildTypeProvider));
    // The service wrapper depends on the OkHttp client chain, so its delegate is set once that chain exists.
    this.httpServiceWrapperProvider = new DelegateFactory<>();
    // Unscoped factory that captures the still-empty service wrapper placeholder; DoubleCheck on
    // the backend API binding that follows caches the result, so this factory runs once per root
    // for that binding.
    this.sydatraBackendApiProvider = DeviceServiceFactory.create(httpServiceWrapperProvider, deviceInformationProvider);
    this.provideBackendApi$mpos_coreProvider = DoubleCheck.provider(HttpServiceWrapperModule_ProvideBackendApi$mpos_coreFactory.create(httpServiceWrapperModuleParam, sydatraBackendApiProvider));
    this.storageProvider = DoubleCheck.provider(FeatureToggleManagerProviderModule_StorageFactory.create(featureToggleManagerProviderModuleParam));
    // Depends on the backend API and therefore, through the placeholder, on the service wrapper.
    // This is one link of the cycle that the DelegateFactory breaks.
    this.provideFeatureToggleManagerProvider = DoubleCheck.provider(FeatureToggleManagerProviderModule_ProvideFeatureToggleManagerProviderFactory.create(featureToggleManagerProviderModuleParam, merchantMemCacheProvider, featureToggleOverrideMemCacheProvider, sdkBuildTypeProvider, provideBackendApi$mpos_coreProvider, storageProvider));
    // The raw Provider cast hands the JWT token repository provider to a factory parameter whose
    // declared type differs from this field's type.
    this.jwtAuthenticationInterceptorProvider = DoubleCheck.provider(JwtAuthenticationInterceptor_Factory.create((Provider) defaultJwtTokenRepositoryProvider, provideFeatureToggleManagerProvider));
    this.assetsHandlerProvider = DoubleCheck.provider(AssetsHandlerModule_AssetsHandlerFactory.create(assetsHandlerModuleParam, assetsLoaderProvider));
    // The client depends on the JWT interceptor, the interceptor on the feature toggle manager
    // provider, that on the backend API, and that on the service wrapper. The wrapper depends back
    // on this client, so the wrapper has to be the deferred link.
    this.provideOkHttpClientProvider = DoubleCheck.provider(HttpServiceWrapperModule_ProvideOkHttpClientFactory.create(httpServiceWrapperModuleParam, interceptorsProvider, provideProfilerProvider, (Provider) jwtAuthenticationInterceptorProvider, assetsHandlerProvider));
    // Closes the cycle by pointing the placeholder at the scoped wrapper. In Dagger, a get on the
    // placeholder before this point throws IllegalStateException, and so does a second
    // setDelegate.
    DelegateFactory.setDelegate(httpServiceWrapperProvider, DoubleCheck.provider(HttpServiceWrapperModule_HttpServiceWrapperFactory.create(httpServiceWrapperModuleParam, sdkBuildTypeProvider, provideOkHttpClientProvider)));
    // The accounts processor chain runs inside out: the sydatra module factory takes device
    // information, the assets loader and the wrapper placeholder; the assisted factory wraps it;
    // AccountProcessor_Factory takes that; AccountProcessorFactory_Impl exposes it as the provider
    // that accountProcessor() returns.
    this.sydatraAccountProcessorProvider = SydatraAccountsProcessorModuleFactory.create(deviceInformationProvider, assetsLoaderProvider, httpServiceWrapperProvider);
    this.sydatraAccountProcessorFactoryProvider = SydatraAccountsProcessorAssistedFactory.create(sydatraAccountProcessorProvider);
    this.accountProcessorProvider = AccountProcessor_Factory.create(sydatraAccountProcessorFactoryProvider);
    this.accountProcessorFactoryProvider = AccountProcessorFactory_Impl.create(accountProcessorProvider);
    // The force-void service captures device information and the wrapper placeholder; it is
    // exposed through ForceVoidTransactionServiceFactory_Impl and also consumed by the void queue.
    this.forceVoidTransactionServiceProvider = ForceVoidTransactionService_Factory.create(deviceInformationProvider, httpServiceWrapperProvider);
    this.forceVoidTransactionServiceFactoryProvider = ForceVoidTransactionServiceFactory_Impl.create(forceVoidTransactionServiceProvider);
    // The four metrics steps are each scoped. The scheduler gateway and the backend gateway
    // (backend API plus merchant cache) feed the sender feature, which the MetricsSenderBoundary
    // wraps, so one metrics pipeline exists per root.
    this.provideSchedulerGateway$mpos_coreProvider = DoubleCheck.provider(MetricsModule_ProvideSchedulerGateway$mpos_coreFactory.create(metricsModuleParam));
    this.provideMetricsBackendGateway$mpos_coreProvider = DoubleCheck.provider(MetricsModule_ProvideMetricsBackendGateway$mpos_coreFactory.create(metricsModuleParam, provideBackendApi$mpos_coreProvider, merchantMemCacheProvider));
    this.provideMetricsSenderFeature$mpos_coreProvider = DoubleCheck.provider(MetricsModule_ProvideMetricsSenderFeature$mpos_coreFactory.create(metricsModuleParam, provideSchedulerGateway$mpos_coreProvider, provideMetricsBackendGateway$mpos_coreProvider));
    this.provideMetricsSender$mpos_coreProvider = DoubleCheck.provider(MetricsModule_ProvideMetricsSender$mpos_coreFactory.create(metricsModuleParam, provideMetricsSenderFeature$mpos_coreProvider));
    // These two are unscoped, so each platform toolkit built from platformToolkitProvider triggers
    // a fresh executor and dispatcher call on the module.
    this.provideExecutorProvider = EventDispatcherModule_ProvideExecutorFactory.create(eventDispatcherModuleParam);
    this.provideEventDispatcherProvider = EventDispatcherModule_ProvideEventDispatcherFactory.create(eventDispatcherModuleParam, provideExecutorProvider);
    this.platformToolkitProvider = PlatformToolkitModule_PlatformToolkitFactory.create(platformToolkitModuleParam, provideMockConfigurationProvider, provideMockDelayProvider, provideDelayConfigProvider, deviceInformationProvider, assetsLoaderProvider, provideEventDispatcherProvider, provideProfilerProvider, sdkBuildTypeProvider);
    this.sqlDriverFactoryProvider = PlatformToolkitModule_SqlDriverFactoryFactory.create(platformToolkitModuleParam, platformToolkitProvider);
    this.mposDatabaseProvider = MposDatabaseProvider_Factory.create(sqlDriverFactoryProvider);
    // Scoped storage: the first get pulls one database provider from the unscoped factory and
    // keeps it for the life of this root.
    this.voidQueueStorageProvider = DoubleCheck.provider(VoidQueueModule_VoidQueueStorageFactory.create(voidQueueModuleParam, mposDatabaseProvider));
    // The void queue combines the force-void service factory and the storage; both are captured as
    // providers, so neither is built until the queue itself is first requested.
    this.voidQueueProvider = DoubleCheck.provider(VoidQueueModule_VoidQueueFactory.create(voidQueueModuleParam, forceVoidTransactionServiceFactoryProvider, voidQueueStorageProvider));
    this.provideMockStateProvider = DoubleCheck.provider(MockConfigurationModule_ProvideMockStateFactory.create(mockConfigurationModuleParam));
    this.transactionPluginProvider = DoubleCheck.provider(PeriodicalUpdatePluginModule_TransactionPluginFactory.create(periodicalUpdatePluginModuleParam));
    this.accessoryUpdateTrackerPlugin$mpos_coreProvider = DoubleCheck.provider(PeriodicalUpdatePluginModule_AccessoryUpdateTrackerPlugin$mpos_coreFactory.create(periodicalUpdatePluginModuleParam));
    this.provideCoroutineScopesProvider = DoubleCheck.provider(EventDispatcherModule_ProvideCoroutineScopesFactory.create(eventDispatcherModuleParam));
  }

  @Override
  public AssetsLoader assetsLoader() {
    // Returns the same cached loader that the assets handler and toolkit use.
    return assetsLoaderProvider.get();
  }

  @Override
  public PlatformToolkit platformToolkit() {
    // Runs the toolkit module method on every call. Mock, device, asset and profiler inputs come
    // from scoped providers, while the event dispatcher comes from eventDispatcher() and is
    // therefore not cached here.
    return PlatformToolkitModule_PlatformToolkitFactory.platformToolkit(platformToolkitModule, provideMockConfigurationProvider.get(), provideMockDelayProvider.get(), provideDelayConfigProvider.get(), deviceInformationProvider.get(), assetsLoaderProvider.get(), eventDispatcher(), provideProfilerProvider.get(), sdkBuildType);
  }

  @Override
  public MockConfiguration mockConfiguration() {
    return provideMockConfigurationProvider.get();
  }

  @Override
  public ExternalLogsUploader externalLogsUploader() {
    // Calling get on the wrapper resolves the delegate set in initialize; the constructor finishes
    // initialize first, so that call can return the wrapper.
    return ExternalLogsUploaderModule_ExternalLogsUploaderFactory.externalLogsUploader(externalLogsUploaderModule, deviceInformationProvider.get(), httpServiceWrapperProvider.get());
  }

  @Override
  public AccountProcessorFactory accountProcessor() {
    // Returns the assisted factory wired through the accounts processor chain in initialize.
    return accountProcessorFactoryProvider.get();
  }

  @Override
  public ForceVoidTransactionServiceFactory forceVoidTransactionService() {
    // Returns the same ForceVoidTransactionServiceFactory binding that the void queue was built
    // from.
    return forceVoidTransactionServiceFactoryProvider.get();
  }

  @Override
  public Profiler profiler() {
    return provideProfilerProvider.get();
  }

  @Override
  public MetricsSenderBoundary metricsSender() {
    // First call builds the whole scoped metrics chain; later calls return the cached sender.
    return provideMetricsSender$mpos_coreProvider.get();
  }

  @Override
  public VoidQueue voidQueue() {
    // Cached per root; the first call also builds the storage and pulls a database provider.
    return voidQueueProvider.get();
  }

  @Override
  public MposDatabaseProvider databaseProvider() {
    // Constructs a new MposDatabaseProvider on each call from a freshly obtained SQL driver
    // factory. The result is separate from the instance held by the void queue storage.
    return new MposDatabaseProvider(sqlDriverFactory());
  }

  @Override
  public MemoryCache<String, CacheableMerchantSecret> merchantMemCache() {
    return merchantMemCacheProvider.get();
  }

  @Override
  public FeatureToggleManagerProvider featureToggleManagerProvider() {
    // Shared provider whose feature toggle manager each DefaultProviderComponent wraps with its
    // own ProviderOptions.
    return provideFeatureToggleManagerProvider.get();
  }

  @Override
  public MemoryCache<FeatureToggle, Boolean> featureToggleOverrideMemCache() {
    return featureToggleOverrideMemCacheProvider.get();
  }

  @Override
  public DefaultProviderComponent.Builder defaultProviderComponentBuilder() {
    // Each call returns a new builder, and each component it builds has its own DefaultProvider,
    // executor service and FeatureToggleManager while sharing this root's singletons.
    return new DefaultProviderComponentBuilder(sdkComponent);
  }

  @Override
  public PaymentFeatureComponent.Builder paymentFeatureComponentBuilder() {
    // Each built PaymentFeatureComponent gets its own accessory, transaction and payment-details
    // caches; the merchant cache and backend API stay shared through this root.
    return new PaymentFeatureComponentBuilder(sdkComponent);
  }

  @Override
  public OkHttpClient provideOkHttpClient() {
    // Returns the cached client, the same one inside the service wrapper and the one handed to
    // DefaultProvider.
    return provideOkHttpClientProvider.get();
  }

  // Eight modules may be supplied or are defaulted at build. HttpServiceWrapperModule,
  // ExternalLogsUploaderModule, PeriodicalUpdatePluginModule, CachesModule and VoidQueueModule are
  // always created new at build and cannot be supplied.
  private static final class Builder implements SdkComponent.Builder {
    private MockConfigurationModule mockConfigurationModule;

    private PlatformToolkitModule platformToolkitModule;

    private DeviceInformationModule deviceInformationModule;

    private AssetsHandlerModule assetsHandlerModule;

    private EventDispatcherModule eventDispatcherModule;

    private ProfilerModule profilerModule;

    private MetricsModule metricsModule;

    private FeatureToggleManagerProviderModule featureToggleManagerProviderModule;

    private SdkBuildType sdkBuildType;

    @Override
    public Builder mockConfigurationModule(MockConfigurationModule mockConfigurationModule) {
      // checkNotNull throws NullPointerException on null, so passing null cannot be used to fall
      // back to the default module; calling a setter again replaces the earlier value.
      this.mockConfigurationModule = Preconditions.checkNotNull(mockConfigurationModule);
      return this;
    }

    @Override
    public Builder platformToolkitModule(PlatformToolkitModule module) {
      this.platformToolkitModule = Preconditions.checkNotNull(module);
      return this;
    }

    @Override
    public Builder deviceInformationModule(DeviceInformationModule module) {
      this.deviceInformationModule = Preconditions.checkNotNull(module);
      return this;
    }

    @Override
    public Builder assetsHandlerModule(AssetsHandlerModule module) {
      this.assetsHandlerModule = Preconditions.checkNotNull(module);
      return this;
    }

    @Override
    public Builder eventDispatcherModule(EventDispatcherModule module) {
      this.eventDispatcherModule = Preconditions.checkNotNull(module);
      return this;
    }

    @Override
    public Builder profilerModule(ProfilerModule module) {
      this.profilerModule = Preconditions.checkNotNull(module);
      return this;
    }

    @Override
    public Builder metricsModule(MetricsModule module) {
      this.metricsModule = Preconditions.checkNotNull(module);
      return this;
    }

    @Override
    public Builder featureToggleManagerProviderModule(FeatureToggleManagerProviderModule module) {
      this.featureToggleManagerProviderModule = Preconditions.checkNotNull(module);
      return this;
    }

    @Override
    public Builder sdkBuildType(SdkBuildType sdkBuildType) {
      // SdkBuildType is the one input build refuses to default.
      this.sdkBuildType = Preconditions.checkNotNull(sdkBuildType);
      return this;
    }

    /**
     * Defaults are written back into the builder's fields. A second build therefore reuses the
     * same module objects, while the five modules created inline and all scoped instances are new
     * for each component.
     */
    @Override
    public SdkComponent build() {
      if (mockConfigurationModule == null) {
        this.mockConfigurationModule = new MockConfigurationModule();
      }
      if (platformToolkitModule == null) {
        this.platformToolkitModule = new PlatformToolkitModule();
      }
      if (deviceInformationModule == null) {
        this.deviceInformationModule = new DeviceInformationModule();
      }
      if (assetsHandlerModule == null) {
        this.assetsHandlerModule = new AssetsHandlerModule();
      }
      if (eventDispatcherModule == null) {
        this.eventDispatcherModule = new EventDispatcherModule();
      }
      if (profilerModule == null) {
        this.profilerModule = new ProfilerModule();
      }
      if (metricsModule == null) {
        this.metricsModule = new MetricsModule();
      }
      if (featureToggleManagerProviderModule == null) {
        this.featureToggleManagerProviderModule = new FeatureToggleManagerProviderModule();
      }
      // Throws IllegalStateException naming SdkBuildType when sdkBuildType was never set; it runs
      // after the defaults are filled, so no module can be missing at this point.
      Preconditions.checkBuilderRequirement(sdkBuildType, SdkBuildType.class);
      return new DaggerSdkComponent(mockConfigurationModule, metricsModule, profilerModule, platformToolkitModule, deviceInformationModule, assetsHandlerModule, new HttpServiceWrapperModule(), eventDispatcherModule, new ExternalLogsUploaderModule(), new PeriodicalUpdatePluginModule(), new CachesModule(), featureToggleManagerProviderModule, new VoidQueueModule(), sdkBuildType);
    }
  }

  // Builder for the provider-level component; it holds the root so the new component can reach the
  // root's providers.
  private static final class DefaultProviderComponentBuilder implements DefaultProviderComponent.Builder {
    private final DaggerSdkComponent sdkComponent;

    private ProviderOptions providerOptions;

    private DefaultProviderComponentBuilder(DaggerSdkComponent sdkComponent) {
      this.sdkComponent = sdkComponent;
    }

    @Override
    public DefaultProviderComponentBuilder providerOptions(ProviderOptions providerOptions) {
      // Rejects null at once with NullPointerException rather than at build.
      this.providerOptions = Preconditions.checkNotNull(providerOptions);
      return this;
    }

    @Override
    public DefaultProviderComponent build() {
      // ProviderOptions is required; build throws IllegalStateException without it.
      Preconditions.checkBuilderRequirement(providerOptions, ProviderOptions.class);
      // A new ExecutorsModule and FeatureToggleManagerModule are made for every build, so each
      // DefaultProviderComponent gets its own scoped executor service and toggle manager.
      return new DefaultProviderComponentImpl(sdkComponent, new ExecutorsModule(), new FeatureToggleManagerModule(), providerOptions);
    }
  }

  // Carries the root and the parent provider-level component so the transaction graph can read
  // providers from both.
  private static final class TransactionComponentBuilder implements TransactionComponent.Builder {
    private final DaggerSdkComponent sdkComponent;

    private final DefaultProviderComponentImpl defaultProviderComponentImpl;

    private Configuration configuration;

    private DefaultTransaction transaction;

    private TransactionComponentBuilder(DaggerSdkComponent sdkComponent,
        DefaultProviderComponentImpl defaultProviderComponentImpl) {
      this.sdkComponent = sdkComponent;
      this.defaultProviderComponentImpl = defaultProviderComponentImpl;
    }

    @Override
    public TransactionComponentBuilder configuration(Configuration configuration) {
      this.configuration = Preconditions.checkNotNull(configuration);
      return this;
    }

    @Override
    public TransactionComponentBuilder transaction(DefaultTransaction transaction) {
      this.transaction = Preconditions.checkNotNull(transaction);
      return this;
    }

    @Override
    public TransactionComponent build() {
      // Configuration and transaction are both required; the checks run in that order, so a
      // builder missing both reports Configuration first.
      Preconditions.checkBuilderRequirement(configuration, Configuration.class);
      Preconditions.checkBuilderRequirement(transaction, DefaultTransaction.class);
      // A new ProcessorModule and WorkflowModule are created per build, so each transaction
      // component owns its module instances.
      return new TransactionComponentImpl(sdkComponent, defaultProviderComponentImpl, new ProcessorModule(), new WorkflowModule(), configuration, transaction);
    }
  }

  // Binds the runner component to one root and one provider-level component, whose DefaultProvider
  // the runner will receive.
  private static final class PeriodicalUpdateRunnerComponentBuilder implements PeriodicalUpdateRunnerComponent.Builder {
    private final DaggerSdkComponent sdkComponent;

    private final DefaultProviderComponentImpl defaultProviderComponentImpl;

    private ExecutorConfig executorConfig;

    private PeriodicalUpdateRunnerComponentBuilder(DaggerSdkComponent sdkComponent,
        DefaultProviderComponentImpl defaultProviderComponentImpl) {
      this.sdkComponent = sdkComponent;
      this.defaultProviderComponentImpl = defaultProviderComponentImpl;
    }

    @Override
    public PeriodicalUpdateRunnerComponentBuilder executorConfig(ExecutorConfig executorConfig) {
      this.executorConfig = Preconditions.checkNotNull(executorConfig);
      return this;
    }

    @Override
    public PeriodicalUpdateRunnerComponent build() {
      // ExecutorConfig is the only input and must be set before build.
      Preconditions.checkBuilderRequirement(executorConfig, ExecutorConfig.class);
      return new PeriodicalUpdateRunnerComponentImpl(sdkComponent, defaultProviderComponentImpl, new PeriodicalUpdateRunnerModule(), executorConfig);
    }
  }

  // Holds the three per-merchant inputs; each setter rejects null with NullPointerException.
  private static final class PaymentFeatureComponentBuilder implements PaymentFeatureComponent.Builder {
    private final DaggerSdkComponent sdkComponent;

    private ProviderMode providerMode;

    private String merchantId;

    private String merchantSecret;

    private PaymentFeatureComponentBuilder(DaggerSdkComponent sdkComponent) {
      this.sdkComponent = sdkComponent;
    }

    @Override
    public PaymentFeatureComponentBuilder providerMode(ProviderMode providerMode) {
      this.providerMode = Preconditions.checkNotNull(providerMode);
      return this;
    }

    @Override
    public PaymentFeatureComponentBuilder merchantId(String merchantId) {
      this.merchantId = Preconditions.checkNotNull(merchantId);
      return this;
    }

    @Override
    public PaymentFeatureComponentBuilder merchantSecret(String merchantSecret) {
      this.merchantSecret = Preconditions.checkNotNull(merchantSecret);
      return this;
    }

    @Override
    public PaymentFeatureComponent build() {
      // All three inputs are required; the checks run in order, so the first one missing is the
      // one reported.
      Preconditions.checkBuilderRequirement(providerMode, ProviderMode.class);
      Preconditions.checkBuilderRequirement(merchantId, String.class);
      Preconditions.checkBuilderRequirement(merchantSecret, String.class);
      // A new TransactionProviderModule per build, which is why every PaymentFeatureComponent has
      // separate scoped caches and gateways.
      return new PaymentFeatureComponentImpl(sdkComponent, new TransactionProviderModule(), providerMode, merchantId, merchantSecret);
    }
  }

  // Per-transaction graph. No provider here is wrapped in DoubleCheck, so every get runs its
  // factory again; only configuration and transaction are fixed, as InstanceFactory values.
  private static final class TransactionComponentImpl implements TransactionComponent {
    private final WorkflowModule workflowModule;

    private final DefaultTransaction transaction;

    private final ProcessorModule processorModule;

    private final Configuration configuration;

    private final DaggerSdkComponent sdkComponent;

    private final DefaultProviderComponentImpl defaultProviderComponentImpl;

    private final TransactionComponentImpl transactionComponentImpl = this;

    private Provider<Configuration> configurationProvider;

    private Provider<DefaultTransaction> transactionProvider;

    /**
     * Unscoped: every workflow that pulls from it triggers another call to the processor module
     * method with the parent's DefaultProvider and this transaction.
     */
    private Provider<TransactionProcessor> abstractTransactionProcessorProvider;

    private Provider<PaymentOfflineIccChargeWorkflow> paymentOfflineIccChargeWorkflowProvider;

    /**
     * Plain factory objects, like the other two below, consumed by the assisted-factory wrappers
     * created right after them in initialize.
     */
    private PaymentChargeRefundWorkflow_Factory paymentChargeRefundWorkflowProvider;

    private Provider<PaymentChargeRefundWorkflowFactory> paymentChargeRefundWorkflowFactoryProvider;

    private Provider<PaymentUsMagstripeChargeWorkflow> paymentUsMagstripeChargeWorkflowProvider;

    private Provider<PaymentMagstripeChargeWorkflow> paymentMagstripeChargeWorkflowProvider;

    private Provider<PaymentMotoWorkflow> paymentMotoWorkflowProvider;

    /**
     * Provider of the selector that receives the charge workflow providers; nothing it is given is
     * built until it asks.
     */
    private Provider<OfflineChargeWorkflowSelector> paymentWorkflowForChargeProvider;

    private Provider<GiftCardTransactionWorkflow> giftCardTransactionWorkflowProvider;

    private Provider<PaymentQuickChipIccRefundWorkflow> paymentQuickChipIccRefundWorkflowProvider;

    private TransactionFlowFactory paymentFullEmvRefundWorkflowProvider;

    private Provider<AccessoryUpdateFactory> paymentFullEmvRefundWorkflowFactoryProvider;

    private Provider<PaymentUsMagstripeRefundWorkflow> paymentUsMagstripeRefundWorkflowProvider;

    private MagstripeRefundWorkflowProviders paymentMagstripeRefundWorkflowProvider;

    private Provider<MagstripeRefundWorkflowFactory> paymentMagstripeRefundWorkflowFactoryProvider;

    /**
     * Provider of the refund selector, which also gets the charge-refund factory used on the
     * charge side.
     */
    private Provider<RefundWorkflowSelector> paymentWorkflowForRefundProvider;

    /**
     * Provider form of the top-level workflow, passed into DefaultTransactionWorkflow so that
     * workflow can obtain it later instead of at construction.
     */
    private Provider<StartableWorkflow> providePaymentWorkflowProvider;

    private TransactionComponentImpl(DaggerSdkComponent sdkComponent,
        DefaultProviderComponentImpl defaultProviderComponentImpl,
        ProcessorModule processorModuleParam, WorkflowModule workflowModuleParam,
        Configuration configurationParam, DefaultTransaction transactionParam) {
      this.sdkComponent = sdkComponent;
      this.defaultProviderComponentImpl = defaultProviderComponentImpl;
      this.workflowModule = workflowModuleParam;
      this.transaction = transactionParam;
      this.processorModule = processorModuleParam;
      this.configuration = configurationParam;
      initialize(processorModuleParam, workflowModuleParam, configurationParam, transactionParam);
    }

    /**
     * Resolves the parent's DefaultProvider, building it on first use, and calls the processor
     * module directly with it and the bound transaction.
     */
    private TransactionProcessor transactionProcessor() {
      return ProcessorModule_AbstractTransactionProcessorFactory.abstractTransactionProcessor(processorModule, defaultProviderComponentImpl.provideProvider.get(), transaction);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final ProcessorModule processorModuleParam,
        final WorkflowModule workflowModuleParam, final Configuration configurationParam,
        final DefaultTransaction transactionParam) {
      // InstanceFactory holds the builder values; the builder has already rejected nulls.
      this.configurationProvider = InstanceFactory.create(configurationParam);
      this.transactionProvider = InstanceFactory.create(transactionParam);
      // Captures the parent's provideProvider placeholder; by now the parent's initialize has set
      // its delegate, so gets here resolve normally.
      this.abstractTransactionProcessorProvider = ProcessorModule_AbstractTransactionProcessorFactory.create(processorModuleParam, defaultProviderComponentImpl.provideProvider, transactionProvider);
      // The charge and refund workflows share the same ingredients: the processor provider,
      // configuration, a locale factory, the transaction, the parent's fragment factory and the
      // root profiler, plus displayer or formatter inputs as each one needs.
      this.paymentOfflineIccChargeWorkflowProvider = PaymentOfflineIccChargeWorkflowFactory.create(abstractTransactionProcessorProvider, configurationProvider, DefaultProviderModule_Companion_ProvideLocaleFactory.create(), transactionProvider, defaultProviderComponentImpl.fragmentFactoryProvider, defaultProviderComponentImpl.provideImageHelperProvider, defaultProviderComponentImpl.providePaymentTextDisplayerProvider, sdkComponent.provideProfilerProvider);
      // Unlike its siblings, this factory takes the unscoped DefaultPaymentAccessoryDisplayer
      // provider and a new helper factory instead of the parent's scoped displayer and helper
      // providers.
      this.paymentChargeRefundWorkflowProvider = PaymentChargeRefundWorkflow_Factory.create(abstractTransactionProcessorProvider, configurationProvider, DefaultProviderModule_Companion_ProvideLocaleFactory.create(), transactionProvider, defaultProviderComponentImpl.fragmentFactoryProvider, defaultProviderComponentImpl.provideImageHelperProvider, sdkComponent.provideProfilerProvider, defaultProviderComponentImpl.paymentTextDisplayerCommonProvider, PaymentTextDisplayerHelperCommonFactory.create());
      this.paymentChargeRefundWorkflowFactoryProvider = PaymentChargeRefundWorkflowFactory_Impl.create(paymentChargeRefundWorkflowProvider);
      // FormatterFactory.getInstance() supplies the formatter binding shared by the magstripe
      // charge and refund factories.
      this.paymentUsMagstripeChargeWorkflowProvider = PaymentUsMagstripeChargeWorkflowFactory.create(abstractTransactionProcessorProvider, configurationProvider, DefaultProviderModule_Companion_ProvideLocaleFactory.create(), transactionProvider, defaultProviderComponentImpl.fragmentFactoryProvider, defaultProviderComponentImpl.provideImageHelperProvider, FormatterFactory.getInstance(), sdkComponent.provideProfilerProvider);
      this.paymentMagstripeChargeWorkflowProvider = PaymentMagstripeChargeWorkflowFactory.create(abstractTransactionProcessorProvider, configurationProvider, DefaultProviderModule_Companion_ProvideLocaleFactory.create(), transactionProvider, defaultProviderComponentImpl.fragmentFactoryProvider, defaultProviderComponentImpl.provideImageHelperProvider, FormatterFactory.getInstance(), sdkComponent.provideProfilerProvider, defaultProviderComponentImpl.providePaymentTextDisplayerProvider);
      this.paymentMotoWorkflowProvider = PaymentMotoWorkflowFactory.create(abstractTransactionProcessorProvider, configurationProvider, DefaultProviderModule_Companion_ProvideLocaleFactory.create(), transactionProvider, defaultProviderComponentImpl.fragmentFactoryProvider, sdkComponent.provideProfilerProvider, defaultProviderComponentImpl.providePaymentTextDisplayerProvider, defaultProviderComponentImpl.providePaymentTextDisplayerHelperProvider);
      // Receives providers, not instances, for configuration, the transaction and the five charge
      // workflow sources, so wiring here builds none of the workflows.
      this.paymentWorkflowForChargeProvider = ChargeWorkflowFactory.newInstance(configurationProvider, transactionProvider, paymentOfflineIccChargeWorkflowProvider, paymentChargeRefundWorkflowFactoryProvider, paymentUsMagstripeChargeWorkflowProvider, paymentMagstripeChargeWorkflowProvider, paymentMotoWorkflowProvider);
      // The gift card workflow is the only one here that also takes the root's delay config
      // provider.
      this.giftCardTransactionWorkflowProvider = GiftCardTransactionWorkflowFactory.create(abstractTransactionProcessorProvider, configurationProvider, DefaultProviderModule_Companion_ProvideLocaleFactory.create(), transactionProvider, defaultProviderComponentImpl.fragmentFactoryProvider, sdkComponent.provideProfilerProvider, defaultProviderComponentImpl.providePaymentTextDisplayerProvider, defaultProviderComponentImpl.providePaymentTextDisplayerHelperProvider, sdkComponent.provideDelayConfigProvider);
      this.paymentQuickChipIccRefundWorkflowProvider = PaymentQuickChipIccRefundWorkflowFactory.create(abstractTransactionProcessorProvider, configurationProvider, DefaultProviderModule_Companion_ProvideLocaleFactory.create(), transactionProvider, defaultProviderComponentImpl.fragmentFactoryProvider, defaultProviderComponentImpl.providePaymentTextDisplayerProvider, sdkComponent.provideProfilerProvider);
      this.paymentFullEmvRefundWorkflowProvider = TransactionFlowFactory.create(abstractTransactionProcessorProvider, configurationProvider, DefaultProviderModule_Companion_ProvideLocaleFactory.create(), transactionProvider, defaultProviderComponentImpl.fragmentFactoryProvider, defaultProviderComponentImpl.providePaymentTextDisplayerProvider, sdkComponent.provideProfilerProvider, defaultProviderComponentImpl.providePaymentTextDisplayerProvider, defaultProviderComponentImpl.providePaymentTextDisplayerHelperProvider);
      // Wraps the full EMV refund factory object into the AccessoryUpdateFactory provider consumed
      // by the refund selector.
      this.paymentFullEmvRefundWorkflowFactoryProvider = TransactionFlowFactoryImpl.create(paymentFullEmvRefundWorkflowProvider);
      this.paymentUsMagstripeRefundWorkflowProvider = PaymentUsMagstripeRefundWorkflowFactory.create(abstractTransactionProcessorProvider, configurationProvider, DefaultProviderModule_Companion_ProvideLocaleFactory.create(), transactionProvider, defaultProviderComponentImpl.fragmentFactoryProvider, sdkComponent.provideProfilerProvider);
      this.paymentMagstripeRefundWorkflowProvider = MagstripeRefundWorkflowProviders.create(abstractTransactionProcessorProvider, configurationProvider, DefaultProviderModule_Companion_ProvideLocaleFactory.create(), transactionProvider, defaultProviderComponentImpl.fragmentFactoryProvider, defaultProviderComponentImpl.providePaymentTextDisplayerProvider, FormatterFactory.getInstance(), sdkComponent.provideProfilerProvider, defaultProviderComponentImpl.providePaymentTextDisplayerProvider, defaultProviderComponentImpl.providePaymentTextDisplayerHelperProvider);
      // Wraps the magstripe refund factory object into the assisted factory provider used by the
      // refund selector.
      this.paymentMagstripeRefundWorkflowFactoryProvider = MagstripeRefundWorkflowFactoryImpl.create(paymentMagstripeRefundWorkflowProvider);
      this.paymentWorkflowForRefundProvider = RefundWorkflowFactory.newInstance(transactionProvider, configurationProvider, paymentQuickChipIccRefundWorkflowProvider, paymentFullEmvRefundWorkflowFactoryProvider, paymentUsMagstripeRefundWorkflowProvider, paymentMagstripeRefundWorkflowFactoryProvider, paymentChargeRefundWorkflowFactoryProvider);
      // The top-level workflow is chosen from three sources (charge selector, gift card workflow,
      // refund selector) together with the transaction provider.
      this.providePaymentWorkflowProvider = WorkflowFactory.create(workflowModuleParam, paymentWorkflowForChargeProvider, giftCardTransactionWorkflowProvider, paymentWorkflowForRefundProvider, transactionProvider);
    }

    @Override
    public StartableWorkflow paymentWorkflow() {
      // Calls WorkflowFactory.newInstance on each invocation with the bound transaction itself
      // rather than its provider; no result is cached.
      return WorkflowFactory.newInstance(workflowModule, paymentWorkflowForChargeProvider, giftCardTransactionWorkflowProvider, paymentWorkflowForRefundProvider, transaction);
    }

    @Override
    public DefaultTransactionWorkflow defaultTransactionWorkflow() {
      // Builds a fresh processor and fragment factory, a new image helper (through a new toolkit)
      // and the locale on every call, and hands over the workflow provider so the payment workflow
      // is made only when the workflow asks for it.
      return new DefaultTransactionWorkflow(transactionProcessor(), configuration, DefaultProviderModule_Companion_ProvideLocaleFactory.provideLocale(), defaultProviderComponentImpl.fragmentFactory(), defaultProviderComponentImpl.abstractImageHelper(), providePaymentWorkflowProvider, sdkComponent.provideProfilerProvider.get());
    }
  }

  // Keeps no providers: everything the runner needs is fetched at call time from the parent
  // components.
  private static final class PeriodicalUpdateRunnerComponentImpl implements PeriodicalUpdateRunnerComponent {
    private final PeriodicalUpdateRunnerModule periodicalUpdateRunnerModule;

    private final ExecutorConfig executorConfig;

    private final DaggerSdkComponent sdkComponent;

    private final DefaultProviderComponentImpl defaultProviderComponentImpl;

    private final PeriodicalUpdateRunnerComponentImpl periodicalUpdateRunnerComponentImpl = this;

    private PeriodicalUpdateRunnerComponentImpl(DaggerSdkComponent sdkComponent,
        DefaultProviderComponentImpl defaultProviderComponentImpl,
        PeriodicalUpdateRunnerModule periodicalUpdateRunnerModuleParam,
        ExecutorConfig executorConfigParam) {
      this.sdkComponent = sdkComponent;
      this.defaultProviderComponentImpl = defaultProviderComponentImpl;
      this.periodicalUpdateRunnerModule = periodicalUpdateRunnerModuleParam;
      this.executorConfig = executorConfigParam;
    }

    @Override
    public PeriodicalUpdateRunner createPeriodicalUpdateRunner() {
      // Each call runs the module again with this component's DefaultProvider, the executor config
      // and the root's two plugins. Runners made from the same root share those plugins and share
      // them with DefaultTransactionProvider.
      return PeriodicalUpdateRunnerModule_PeriodicalUpdateRunner$mpos_coreFactory.periodicalUpdateRunner$mpos_core(periodicalUpdateRunnerModule, defaultProviderComponentImpl.provideProvider.get(), executorConfig, sdkComponent.accessoryUpdateTrackerPlugin$mpos_coreProvider.get(), sdkComponent.transactionPluginProvider.get());
    }
  }

  // Provider-level graph built per ProviderOptions. DefaultProvider sits at its centre and is both
  // built from, and read by, the accessory workflow factories, which is why provideProvider is a
  // DelegateFactory. Scoped here: the executor service, the feature toggle manager,
  // DefaultProvider, the workflow factory aggregate, DefaultTransactionProvider and the payment
  // displayer and helper.
  private static final class DefaultProviderComponentImpl implements DefaultProviderComponent {
    private final DaggerSdkComponent sdkComponent;

    private final DefaultProviderComponentImpl defaultProviderComponentImpl = this;

    /**
     * The options exactly as given to the builder, used to build the feature toggle manager and
     * DefaultProvider; provideProviderOptionsProvider instead reads them back from
     * DefaultProvider.
     */
    private Provider<ProviderOptions> providerOptionsProvider;

    private Provider<Executor> provideExecutorServiceProvider;

    private Provider<FeatureToggleManager> provideFeatureToggleManagerProvider;

    /**
     * Returns a new TransactionComponentBuilder on every get, so DefaultProvider can create any
     * number of transaction components tied to this component.
     */
    private Provider<TransactionComponent.Builder> transactionComponentBuilderProvider;

    /**
     * DelegateFactory placeholder until initialize sets it to the scoped DefaultProvider binding;
     * every binding below that is derived from DefaultProvider captures this placeholder.
     */
    private Provider<DefaultProvider> provideProvider;

    private Provider<OfflineConfiguration> provideOfflineConfigurationProvider;

    private Provider<ProviderOptions> provideProviderOptionsProvider;

    /**
     * Unscoped provider taking the same four inputs as fragmentFactory(): profiler, provider
     * options, void queue and toggle manager.
     */
    private Provider<ProcessingWorkflowFactory> fragmentFactoryProvider;

    private Provider<PaymentDisplayModule> providePaymentTextDisplayerHelperProvider;

    private AccessoryGateFactoryProvider accessoryOfflineUpdateCheckWorkflowProvider;

    private Provider<OfflineAccessoryFactory> accessoryOfflineUpdateCheckWorkflowFactoryProvider;

    private Provider<LegacyOfflineStorageManager> provideStorageManagerProvider;

    private Provider<OnlineConfiguration> provideOnlineConfigurationProvider;

    private Provider<OnlineTransactionProcessor> provideTransactionProcessorProvider;

    private Provider<AccessoryOperations> provideAccessoryProcessorProvider;

    private Provider<OfflineConfigurationInitializer> synchronizeOfflineConfigurationWorkflowProvider;

    private AccessoryUpdateCheckWorkflow_Factory accessoryUpdateCheckWorkflowProvider;

    private Provider<AccessoryUpdateCheckWorkflowFactory> accessoryUpdateCheckWorkflowFactoryProvider;

    private Provider<WhitelistCache> provideWhitelistCacheProvider;

    private AccessoryUpdateWorkflow_Factory accessoryUpdateWorkflowProvider;

    private Provider<PaymentWorkflowFactory> accessoryUpdateWorkflowFactoryProvider;

    private AuthenticationWorkflowFactory accessoryAuthenticationWorkflowProvider;

    private Provider<PaymentFlowFactory> accessoryAuthenticationWorkflowFactoryProvider;

    private AccessoryStatusWorkflowCreator accessoryUpdateStatusWorkflowProvider;

    private Provider<PaymentAccessoryFactory> accessoryUpdateStatusWorkflowFactoryProvider;

    private Provider<AccessoryWorkflowFactory> workflowFactoryProvider;

    private Provider<DefaultTransactionProvider> defaultTransactionProvider;

    private Provider<AbstractImageHelper> provideImageHelperProvider;

    private Provider<DefaultPaymentAccessoryDisplayer> paymentTextDisplayerCommonProvider;

    private Provider<PaymentAccessoryDisplayer> providePaymentTextDisplayerProvider;

    private DefaultProviderComponentImpl(DaggerSdkComponent sdkComponent,
        ExecutorsModule executorsModuleParam,
        FeatureToggleManagerModule featureToggleManagerModuleParam,
        ProviderOptions providerOptionsParam) {
      this.sdkComponent = sdkComponent;
      initialize(executorsModuleParam, featureToggleManagerModuleParam, providerOptionsParam);
    }

    /**
     * Derives options from DefaultProvider rather than from the builder, so calling it forces
     * DefaultProvider to be built if it has not been yet.
     */
    private ProviderOptions providerOptions() {
      return DefaultProviderModule_Companion_ProvideProviderOptionsFactory.provideProviderOptions(provideProvider.get());
    }

    /**
     * Constructs a new ProcessingWorkflowFactory on every call, using the root's cached profiler
     * and void queue and this component's cached toggle manager.
     */
    private ProcessingWorkflowFactory fragmentFactory() {
      return new ProcessingWorkflowFactory(sdkComponent.provideProfilerProvider.get(), providerOptions(), sdkComponent.voidQueueProvider.get(), provideFeatureToggleManagerProvider.get());
    }

    private AbstractImageHelper abstractImageHelper() {
      // Goes through sdkComponent.platformToolkit(), which runs the toolkit module again on each
      // call.
      return DefaultProviderModule_Companion_ProvideImageHelperFactory.provideImageHelper(sdkComponent.platformToolkit());
    }

    @SuppressWarnings("unchecked")
    private void initialize(final ExecutorsModule executorsModuleParam,
        final FeatureToggleManagerModule featureToggleManagerModuleParam,
        final ProviderOptions providerOptionsParam) {
      this.providerOptionsProvider = InstanceFactory.create(providerOptionsParam);
      // Scoped, so every DefaultProvider built in this component sees the same executor service.
      this.provideExecutorServiceProvider = DoubleCheck.provider(ExecutorsModule_ProvideExecutorServiceFactory.create(executorsModuleParam));
      // Wraps the root's shared toggle manager provider together with this component's options;
      // the result is cached per provider-level component.
      this.provideFeatureToggleManagerProvider = DoubleCheck.provider(FeatureToggleManagerModule_ProvideFeatureToggleManagerFactory.create(featureToggleManagerModuleParam, sdkComponent.provideFeatureToggleManagerProvider, providerOptionsProvider));
      this.transactionComponentBuilderProvider = new Provider<TransactionComponent.Builder>() {
        @Override
        public TransactionComponent.Builder get() {
          return new TransactionComponentBuilder(sdkComponent, defaultProviderComponentImpl);
        }
      };
      // The provider's dependencies refer back to it, so its delegate is set after they are built.
      this.provideProvider = new DelegateFactory<>();
      this.provideOfflineConfigurationProvider = DefaultProviderModule_Companion_ProvideOfflineConfigurationFactory.create(provideProvider);
      // The raw cast passes the placeholder to a factory whose parameter type differs from this
      // field's declared type.
      this.provideProviderOptionsProvider = DefaultProviderModule_Companion_ProvideProviderOptionsFactory.create((Provider) provideProvider);
      this.fragmentFactoryProvider = WorkflowContextFactory.create(sdkComponent.provideProfilerProvider, provideProviderOptionsProvider, sdkComponent.voidQueueProvider, provideFeatureToggleManagerProvider);
      // Scoped helper shared by the accessory workflows, the magstripe and gift card transaction
      // workflows and the displayer below; line-level users that take
      // PaymentTextDisplayerHelperCommonFactory.create() directly get their own instances instead.
      this.providePaymentTextDisplayerHelperProvider = DoubleCheck.provider((Provider) PaymentTextDisplayerHelperCommonFactory.create());
      // The offline update check combines the offline configuration, fragment factory, profiler
      // and the scoped helper; AccessoryGateFactory then wraps it as OfflineAccessoryFactory.
      this.accessoryOfflineUpdateCheckWorkflowProvider = AccessoryGateFactoryProvider.create(provideOfflineConfigurationProvider, fragmentFactoryProvider, sdkComponent.provideProfilerProvider, providePaymentTextDisplayerHelperProvider);
      this.accessoryOfflineUpdateCheckWorkflowFactoryProvider = AccessoryGateFactory.create(accessoryOfflineUpdateCheckWorkflowProvider);
      this.provideStorageManagerProvider = DefaultProviderModule_Companion_ProvideStorageManagerFactory.create(provideProvider);
      this.provideOnlineConfigurationProvider = DefaultProviderModule_Companion_ProvideOnlineConfigurationFactory.create(provideProvider);
      this.provideTransactionProcessorProvider = DefaultProviderModule_Companion_ProvideTransactionProcessorFactory.create(provideProvider);
      this.provideAccessoryProcessorProvider = DefaultProviderModule_Companion_ProvideAccessoryProcessorFactory.create(provideProvider);
      // The offline configuration sync workflow pulls the offline configuration, storage manager,
      // locale, transaction processor and accessory processor, each through the DefaultProvider
      // placeholder.
      this.synchronizeOfflineConfigurationWorkflowProvider = OfflineConfigurationInitializerFactory.create((Provider) provideOfflineConfigurationProvider, provideStorageManagerProvider, DefaultProviderModule_Companion_ProvideLocaleFactory.create(), provideTransactionProcessorProvider, provideAccessoryProcessorProvider);
      // The online update check also takes the sync workflow provider, so a check can build a sync
      // workflow from the same DefaultProvider.
      this.accessoryUpdateCheckWorkflowProvider = AccessoryUpdateCheckWorkflow_Factory.create(provideStorageManagerProvider, provideOnlineConfigurationProvider, provideOfflineConfigurationProvider, synchronizeOfflineConfigurationWorkflowProvider, fragmentFactoryProvider, sdkComponent.provideProfilerProvider, providePaymentTextDisplayerHelperProvider);
      this.accessoryUpdateCheckWorkflowFactoryProvider = PaymentWorkflowCreator.create(accessoryUpdateCheckWorkflowProvider);
      this.provideWhitelistCacheProvider = DefaultProviderModule_Companion_ProvideWhitelistCacheFactory.create(provideProvider);
      // Uses the whitelist cache and options read back from DefaultProvider, plus the fragment
      // factory, profiler and helper.
      this.accessoryUpdateWorkflowProvider = AccessoryUpdateWorkflow_Factory.create(provideWhitelistCacheProvider, provideProviderOptionsProvider, fragmentFactoryProvider, sdkComponent.provideProfilerProvider, providePaymentTextDisplayerHelperProvider);
      this.accessoryUpdateWorkflowFactoryProvider = AccessoryUpdateWorkflowFactoryImpl.create(accessoryUpdateWorkflowProvider);
      // The authentication and update status workflows need only the fragment factory and
      // profiler.
      this.accessoryAuthenticationWorkflowProvider = AuthenticationWorkflowFactory.create(fragmentFactoryProvider, sdkComponent.provideProfilerProvider);
      this.accessoryAuthenticationWorkflowFactoryProvider = AuthenticationWorkflowCreator.create(accessoryAuthenticationWorkflowProvider);
      this.accessoryUpdateStatusWorkflowProvider = AccessoryStatusWorkflowCreator.create(fragmentFactoryProvider, sdkComponent.provideProfilerProvider);
      this.accessoryUpdateStatusWorkflowFactoryProvider = AccessoryStatusWorkflowFactoryImpl.create(accessoryUpdateStatusWorkflowProvider);
      // Scoped aggregate of the five accessory workflow factories. DefaultProvider takes it as an
      // input, while those factories read from DefaultProvider, which is the cycle the placeholder
      // resolves.
      this.workflowFactoryProvider = DoubleCheck.provider(AccessoryWorkflowFactoryProvider.create(accessoryOfflineUpdateCheckWorkflowFactoryProvider, accessoryUpdateCheckWorkflowFactoryProvider, accessoryUpdateWorkflowFactoryProvider, accessoryAuthenticationWorkflowFactoryProvider, accessoryUpdateStatusWorkflowFactoryProvider));
      // Closes the cycle: the scoped DefaultProvider binding is built from root mocks, toolkit,
      // HTTP wrapper, metrics, void queue, database and JWT inputs plus this component's options,
      // executor, toggle manager, transaction builder and workflow factory. Gets on the
      // placeholder before this point throw IllegalStateException.
      DelegateFactory.setDelegate(provideProvider, DoubleCheck.provider(DefaultProviderModule_Companion_ProvideProviderFactory.create(sdkComponent.provideMockConfigurationProvider, sdkComponent.provideMockDelayProvider, sdkComponent.provideMockStateProvider, sdkComponent.provideDelayConfigProvider, sdkComponent.platformToolkitProvider, providerOptionsProvider, sdkComponent.provideProfilerProvider, provideExecutorServiceProvider, sdkComponent.httpServiceWrapperProvider, provideFeatureToggleManagerProvider, transactionComponentBuilderProvider, workflowFactoryProvider, sdkComponent.provideMetricsSender$mpos_coreProvider, sdkComponent.voidQueueProvider, sdkComponent.mposDatabaseProvider, (Provider) sdkComponent.defaultJwtTokenRepositoryProvider, sdkComponent.provideOkHttpClientProvider)));
      // Scoped, and created after the delegate is set; it receives the DefaultProvider placeholder
      // together with the root plugins and coroutine scopes.
      this.defaultTransactionProvider = DoubleCheck.provider(DefaultTransactionProvider_Factory.create(provideProvider, sdkComponent.provideDelayConfigProvider, sdkComponent.provideProfilerProvider, sdkComponent.transactionPluginProvider, sdkComponent.accessoryUpdateTrackerPlugin$mpos_coreProvider, sdkComponent.provideCoroutineScopesProvider));
      // Unscoped: each image helper get builds a new platform toolkit through the root's unscoped
      // toolkit provider.
      this.provideImageHelperProvider = DefaultProviderModule_Companion_ProvideImageHelperFactory.create(sdkComponent.platformToolkitProvider);
      this.paymentTextDisplayerCommonProvider = DefaultPaymentAccessoryDisplayerFactory.create(providePaymentTextDisplayerHelperProvider);
      // The DoubleCheck here caches one displayer per provider-level component, while
      // paymentTextDisplayerCommonProvider itself stays unscoped.
      this.providePaymentTextDisplayerProvider = DoubleCheck.provider((Provider) paymentTextDisplayerCommonProvider);
    }

    @Override
    public DefaultProvider createDefaultProvider() {
      // The first call builds DefaultProvider and, through it, the workflow factories; later calls
      // return the cached instance.
      return provideProvider.get();
    }

    @Override
    public DefaultTransactionProvider createDefaultTransactionProvider() {
      // Cached per component; the first call also resolves DefaultProvider through the
      // placeholder.
      return defaultTransactionProvider.get();
    }

    @Override
    public PeriodicalUpdateRunnerComponent.Builder periodicalUpdateRunnerComponent() {
      // New builder each call, all tied to this component's DefaultProvider.
      return new PeriodicalUpdateRunnerComponentBuilder(sdkComponent, defaultProviderComponentImpl);
    }

    @Override
    public TransactionComponent.Builder transactionComponentBuilder() {
      // Same kind of builder that transactionComponentBuilderProvider hands to DefaultProvider.
      return new TransactionComponentBuilder(sdkComponent, defaultProviderComponentImpl);
    }
  }

  // Per-merchant graph ending in a TransactionProvider. Its caches, gateways and feature are
  // scoped to this component, while the backend API, merchant cache, platform toolkit and
  // coroutine scopes come from the root.
  private static final class PaymentFeatureComponentImpl implements PaymentFeatureComponent {
    private final DaggerSdkComponent sdkComponent;

    private final PaymentFeatureComponentImpl paymentFeatureComponentImpl = this;

    private Provider<String> merchantIdProvider;

    private Provider<String> merchantSecretProvider;

    private Provider<ProviderMode> providerModeProvider;

    /**
     * These three caches are created once per component and shared by both gateways, so
     * server-side and terminal-side results meet in the same caches within one merchant component.
     */
    private Provider<MemoryCache<String, AbstractPaymentAccessory>> provideAccessoryMemCacheProvider;

    private Provider<MemoryCache<String, TransactionSummary>> provideTransactionMemCache$mpos_coreProvider;

    private Provider<MemoryCache<String, PaymentVerificationDetails>> providePaymentDetailsMemCache$mpos_coreProvider;

    private Provider<TransactionGateway> provideServerGateway$mpos_coreProvider;

    private Provider<PaymentGateway> provideTerminalGateway$mpos_coreProvider;

    private Provider<PaymentFeature> provideFeature$mpos_coreProvider;

    private Provider<TransactionProvider> provideTransactionProvider$mpos_coreProvider;

    private PaymentFeatureComponentImpl(DaggerSdkComponent sdkComponent,
        TransactionProviderModule transactionProviderModuleParam, ProviderMode providerModeParam,
        String merchantIdParam, String merchantSecretParam) {
      this.sdkComponent = sdkComponent;
      initialize(transactionProviderModuleParam, providerModeParam, merchantIdParam, merchantSecretParam);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final TransactionProviderModule transactionProviderModuleParam,
        final ProviderMode providerModeParam, final String merchantIdParam,
        final String merchantSecretParam) {
      // The merchant id and secret are bound as fixed values and reach only the transaction
      // provider factory.
      this.merchantIdProvider = InstanceFactory.create(merchantIdParam);
      this.merchantSecretProvider = InstanceFactory.create(merchantSecretParam);
      this.providerModeProvider = InstanceFactory.create(providerModeParam);
      this.provideAccessoryMemCacheProvider = DoubleCheck.provider(TransactionProviderModule_ProvideAccessoryMemCacheFactory.create(transactionProviderModuleParam));
      this.provideTransactionMemCache$mpos_coreProvider = DoubleCheck.provider(TransactionProviderModule_ProvideTransactionMemCache$mpos_coreFactory.create(transactionProviderModuleParam));
      this.providePaymentDetailsMemCache$mpos_coreProvider = DoubleCheck.provider(TransactionProviderModule_ProvidePaymentDetailsMemCache$mpos_coreFactory.create(transactionProviderModuleParam));
      // The server gateway uses the root backend API and merchant cache together with this
      // component's three caches.
      this.provideServerGateway$mpos_coreProvider = DoubleCheck.provider(TransactionProviderModule_ProvideServerGateway$mpos_coreFactory.create(transactionProviderModuleParam, sdkComponent.provideBackendApi$mpos_coreProvider, provideAccessoryMemCacheProvider, sdkComponent.merchantMemCacheProvider, provideTransactionMemCache$mpos_coreProvider, providePaymentDetailsMemCache$mpos_coreProvider));
      // The terminal gateway uses the root's unscoped toolkit provider, so it gets a toolkit of
      // its own when first built, plus the same three caches.
      this.provideTerminalGateway$mpos_coreProvider = DoubleCheck.provider(TransactionProviderModule_ProvideTerminalGateway$mpos_coreFactory.create(transactionProviderModuleParam, sdkComponent.platformToolkitProvider, provideAccessoryMemCacheProvider, provideTransactionMemCache$mpos_coreProvider, providePaymentDetailsMemCache$mpos_coreProvider));
      // The feature joins the server and terminal gateways; both are scoped, so this feature holds
      // the component's only pair.
      this.provideFeature$mpos_coreProvider = DoubleCheck.provider(TransactionProviderModule_ProvideFeature$mpos_coreFactory.create(transactionProviderModuleParam, provideServerGateway$mpos_coreProvider, provideTerminalGateway$mpos_coreProvider));
      // The final binding combines merchant id, secret and mode with the shared merchant cache,
      // the feature, this component's transaction cache and the root coroutine scopes.
      this.provideTransactionProvider$mpos_coreProvider = DoubleCheck.provider(TransactionProviderModule_ProvideTransactionProvider$mpos_coreFactory.create(transactionProviderModuleParam, merchantIdProvider, merchantSecretProvider, providerModeProvider, sdkComponent.merchantMemCacheProvider, provideFeature$mpos_coreProvider, provideTransactionMemCache$mpos_coreProvider, sdkComponent.provideCoroutineScopesProvider));
    }

    @Override
    public TransactionProvider provideTransactionProvider() {
      // The first call builds the whole per-merchant chain; later calls on this component return
      // the same TransactionProvider.
      return provideTransactionProvider$mpos_coreProvider.get();
    }
  }
}
