/*
 * Wires the SDK's objects into four nested scopes. The root SdkComponent comes from builder(). A
 * DefaultProviderComponent comes from the root's defaultProviderComponentBuilder(), and
 * TransactionComponent and PeriodicalUpdateRunnerComponent children come from a
 * DefaultProviderComponent. Each scope turns its builder inputs into Provider fields during
 * construction, and child scopes read their parents' fields directly, so parent singletons are
 * shared by every child of that parent. Providers wrapped in DoubleCheck hand out one instance per
 * component; unwrapped ones are not cached here. DefaultProvider and the accessory workflows built
 * from it need each other, and a DelegateFactory that is filled in last breaks that cycle.
 */
package io.mpos.shared.provider.di.component;

import com.pelvinex.auth.AuthJwtBoundary;

import dagger.internal.DaggerGenerated;
import dagger.internal.DelegateFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.mpos.backend.api.SdkBackendApi;
import io.mpos.cache.MemoryCache;
import io.mpos.core.common.obfuscated.SchedulerGateway;
import io.mpos.core.common.obfuscated.AbstractMockProvider;
import io.mpos.core.common.obfuscated.BackendServiceContext;
import io.mpos.core.common.obfuscated.SydatraBackendApi;
import io.mpos.core.common.obfuscated.SydatraBackendApiFactory;
import io.mpos.core.common.obfuscated.StartableWorkflowInteraction;
import io.mpos.core.common.obfuscated.AccessoryWorkflowProvider;
import io.mpos.core.common.obfuscated.AccessoryWorkflowProviderFactory;
import io.mpos.core.common.obfuscated.TransactionProviderModule;
import io.mpos.core.common.obfuscated.StartableWorkflowInteractionFactory;
import io.mpos.core.common.obfuscated.AccessoryUpdateCheckWorkflowFactory;
import io.mpos.core.common.obfuscated.WorkflowCreatorImpl;
import io.mpos.core.common.obfuscated.WorkflowCreatorFactory;
import io.mpos.core.common.obfuscated.PaymentAccessoryWorkflowFactory;
import io.mpos.core.common.obfuscated.AccessoryStatusWorkflowFactoryImpl;
import io.mpos.core.common.obfuscated.AccessoryStatusWorkflowCreator;
import io.mpos.core.common.obfuscated.UpdateCheckWorkflowFactory;
import io.mpos.core.common.obfuscated.AccessoryUpdateWorkflowFactory;
import io.mpos.core.common.obfuscated.AccessoryUpdateWorkflow;
import io.mpos.core.common.obfuscated.AccessoryUpdateTracker;
import io.mpos.core.common.obfuscated.GiftCardTransactionWorkflow;
import io.mpos.core.common.obfuscated.GiftCardTransactionWorkflowFactory;
import io.mpos.core.common.obfuscated.OfflineAccessoryFactory;
import io.mpos.core.common.obfuscated.PaymentWorkflowFactory;
import io.mpos.core.common.obfuscated.ProfiledVoidQueueFactory;
import io.mpos.core.common.obfuscated.PaymentWorkflowFactory2;
import io.mpos.core.common.obfuscated.PaymentOfflineIccChargeWorkflow;
import io.mpos.core.common.obfuscated.PaymentOfflineIccChargeWorkflowFactory;
import io.mpos.core.common.obfuscated.QuickChipIccRefundWorkflow;
import io.mpos.core.common.obfuscated.QuickChipIccRefundWorkflowFactory;
import io.mpos.core.common.obfuscated.CompletionNotifier;
import io.mpos.core.common.obfuscated.UsMagstripeChargeWorkflow;
import io.mpos.core.common.obfuscated.UsMagstripeChargeWorkflowFactory;
import io.mpos.core.common.obfuscated.PaymentWorkflowSelector;
import io.mpos.core.common.obfuscated.ChargeRefundWorkflowDaggerFactory;
import io.mpos.core.common.obfuscated.RefundWorkflowSelector;
import io.mpos.core.common.obfuscated.RefundWorkflowDaggerFactory;
import io.mpos.core.common.obfuscated.OfflineTransactionFactoryImpl;
import io.mpos.core.common.obfuscated.OfflineTransactionFactoryFactory;
import io.mpos.core.common.obfuscated.OfflineConfigurationLoader2;
import io.mpos.core.common.obfuscated.OfflineConfigurationLoaderFactory;
import io.mpos.core.common.obfuscated.EbtWorkflow;
import io.mpos.core.common.obfuscated.TransactionFlowFactory;
import io.mpos.core.common.obfuscated.PaymentWorkflowFactory3;
import io.mpos.core.common.obfuscated.PaymentFlowProviderFactory;
import io.mpos.core.common.obfuscated.PaymentFlowFactory;
import io.mpos.core.common.obfuscated.MagstripeChargeWorkflow;
import io.mpos.core.common.obfuscated.MagstripeChargeWorkflowFactory;
import io.mpos.core.common.obfuscated.AssistedTransactionFactory;
import io.mpos.core.common.obfuscated.MotoPaymentWorkflow;
import io.mpos.core.common.obfuscated.PaymentTextDisplayer;
import io.mpos.core.common.obfuscated.PaymentTextDisplayer2;
import io.mpos.core.common.obfuscated.PaymentTextDisplayerFactory;
import io.mpos.core.common.obfuscated.PaymentTextDisplayerHelperModule;
import io.mpos.core.common.obfuscated.MagstripeCardReaderModule;
import io.mpos.core.common.obfuscated.UsMagstripeRefundWorkflow;
import io.mpos.core.common.obfuscated.UsMagstripeRefundWorkflowFactory;
import io.mpos.core.common.obfuscated.MagstripeRefundWorkflow;
import io.mpos.core.common.obfuscated.MagstripeRefundWorkflowFactory;
import io.mpos.core.common.obfuscated.MetricsAction;
import io.mpos.core.common.obfuscated.MetricsSendState;
import io.mpos.core.common.obfuscated.MetricsGateway;
import io.mpos.feature.Feature;
import io.mpos.featuretoggles.FeatureToggle;
import io.mpos.featuretoggles.FeatureToggleManager;
import io.mpos.featuretoggles.FeatureToggleManagerProvider;
import io.mpos.featuretoggles.Storage;
import io.mpos.mock.Breakpoints;
import io.mpos.mock.MockConfiguration;
import io.mpos.mock.MockDelay;
import io.mpos.mock.MockState;
import io.mpos.network.api.BackendOperationService;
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
import io.mpos.shared.cache.WhitelistCache;
import io.mpos.shared.config.DelayConfig;
import io.mpos.shared.helper.AssetsHandler;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.helper.SdkBuildType;
import io.mpos.shared.metrics.MetricsSenderBoundary;
import io.mpos.shared.network.services.ForceVoidTransactionServiceFactory;
import io.mpos.shared.network.services.ForceVoidTransactionServiceFactory_Factory;
import io.mpos.shared.processors.OnlineTransactionProcessor;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.processors.sydatra.VoidQueue;
import io.mpos.shared.processors.sydatra.VoidQueueStorage;
import io.mpos.shared.provider.AuthProviderProviderOptions;
import io.mpos.shared.provider.AuthProviderProviderOptions_Factory;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.provider.DefaultProviderModule_Companion_ProvideAccessoryProcessorFactory;
import io.mpos.shared.provider.DefaultProviderModule_Companion_ProvideImageHelperFactory;
import io.mpos.shared.provider.DefaultProviderModule_Companion_ProvideLocaleFactory;
import io.mpos.shared.provider.DefaultProviderModule_Companion_ProvideOfflineConfigurationFactory;
import io.mpos.shared.provider.DefaultProviderModule_Companion_ProvideOnlineConfigurationFactory;
import io.mpos.shared.provider.DefaultProviderModule_Companion_ProvideProviderFactory;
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
import io.mpos.shared.provider.di.module.AuthJwtBoundaryModule;
import io.mpos.shared.provider.di.module.AuthJwtBoundaryModule_ProvideAuthJwtBoundaryFactory;
import io.mpos.shared.provider.di.module.CachesModule;
import io.mpos.shared.provider.di.module.CachesModule_FeatureToggleOverrideMemCacheFactory;
import io.mpos.shared.provider.di.module.DeviceInformationModule;
import io.mpos.shared.provider.di.module.DeviceInformationModule_DeviceInformationFactory;
import io.mpos.shared.provider.di.module.EventDispatcherModule;
import io.mpos.shared.provider.di.module.EventDispatcherModule_ProvideCoroutineScopesFactory;
import io.mpos.shared.provider.di.module.EventDispatcherModule_ProvideEventDispatcherFactory;
import io.mpos.shared.provider.di.module.EventDispatcherModule_ProvideExecutorFactory;
import io.mpos.shared.provider.di.module.ExecutorsModule;
import io.mpos.shared.provider.di.module.ExecutorsModule_ProvideExecutorServiceFactory;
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

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * Holds only private builder and implementation classes reached through builder(). The suppressed
 * warnings cover the raw Provider casts and the Kotlin-internal $mpos_core factory names used
 * below.
 */
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class DaggerSdkComponent {
  // Private, so the type is only reached through the static builder() method.
  private DaggerSdkComponent() {
  }

  // Each call returns a new Builder, and each build() on it creates an independent root graph with
  // its own set of DoubleCheck singletons.
  public static SdkComponent.Builder builder() {
    return new Builder();
  }

  // Collects optional module instances and the one required SdkBuildType. Every setter overwrites
  // its field, so the last call wins, and every setter rejects null with a NullPointerException
  // from Preconditions.checkNotNull.
  private static final class Builder implements SdkComponent.Builder {
    /**
     * The module fields stay null until set, and build() substitutes a default-constructed module
     * for each one still null.
     */
    private MockConfigurationModule mockConfigurationModule;

    private PlatformToolkitModule platformToolkitModule;

    private DeviceInformationModule deviceInformationModule;

    private AssetsHandlerModule assetsHandlerModule;

    private EventDispatcherModule eventDispatcherModule;

    private ProfilerModule profilerModule;

    /**
     * The only mandatory root input. It is bound as an instance and read by the feature-toggle
     * override cache, the platform toolkit and the provider scope's HTTP service wrapper.
     */
    private SdkBuildType sdkBuildType;

    @Override
    public Builder mockConfigurationModule(MockConfigurationModule mockConfigurationModule) {
      this.mockConfigurationModule = Preconditions.checkNotNull(mockConfigurationModule);
      return this;
    }

    @Override
    public Builder platformToolkitModule(PlatformToolkitModule platformToolkitModule) {
      this.platformToolkitModule = Preconditions.checkNotNull(platformToolkitModule);
      return this;
    }

    @Override
    public Builder deviceInformationModule(DeviceInformationModule deviceInformationModule) {
      this.deviceInformationModule = Preconditions.checkNotNull(deviceInformationModule);
      return this;
    }

    @Override
    public Builder assetsHandlerModule(AssetsHandlerModule assetsHandlerModule) {
      this.assetsHandlerModule = Preconditions.checkNotNull(assetsHandlerModule);
      return this;
    }

    @Override
    public Builder eventDispatcherModule(EventDispatcherModule eventDispatcherModule) {
      this.eventDispatcherModule = Preconditions.checkNotNull(eventDispatcherModule);
      return this;
    }

    @Override
    public Builder profilerModule(ProfilerModule profilerModule) {
      this.profilerModule = Preconditions.checkNotNull(profilerModule);
      return this;
    }

    @Override
    public Builder sdkBuildType(SdkBuildType sdkBuildType) {
      this.sdkBuildType = Preconditions.checkNotNull(sdkBuildType);
      return this;
    }

    /**
     * PeriodicalUpdatePluginModule and CachesModule have no setter on this builder, so every root
     * graph receives newly constructed instances of them.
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
      // Throws IllegalStateException naming SdkBuildType when sdkBuildType was never set, after
      // the module defaults above have already been filled in.
      Preconditions.checkBuilderRequirement(sdkBuildType, SdkBuildType.class);
      // The SdkComponentImpl constructor takes profilerModule second rather than in setter order,
      // so keep this argument list aligned with that parameter list when adding a module.
      return new SdkComponentImpl(mockConfigurationModule, profilerModule, platformToolkitModule, deviceInformationModule, assetsHandlerModule, eventDispatcherModule, new PeriodicalUpdatePluginModule(), new CachesModule(), sdkBuildType);
    }
  }

  // Builder for the provider scope. It keeps the root SdkComponentImpl so the new scope can take
  // root providers such as device information, the profiler and the database provider.
  private static final class DefaultProviderComponentBuilder implements DefaultProviderComponent.Builder {
    private final SdkComponentImpl sdkComponentImpl;

    /**
     * Unlike the other inputs, backendOperationService and useExperimentalFeature are stored
     * without a null check. Both are later bound with InstanceFactory.createNullable, so null is
     * an accepted value that consumers receive unchanged.
     */
    private BackendOperationService backendOperationService;

    private Boolean useExperimentalFeature;

    private ProviderMode providerMode;

    private MetricsModule metricsModule;

    private FeatureToggleManagerProviderModule featureToggleManagerProviderModule;

    private AuthJwtBoundaryModule authJwtBoundaryModule;

    private DefaultProviderComponentBuilder(SdkComponentImpl sdkComponentImpl) {
      this.sdkComponentImpl = sdkComponentImpl;
    }

    @Override
    public DefaultProviderComponentBuilder backendOperationService(
        BackendOperationService backendOperationService) {
      this.backendOperationService = backendOperationService;
      return this;
    }

    @Override
    public DefaultProviderComponentBuilder useExperimentalFeature(Boolean useExperimentalFeature) {
      this.useExperimentalFeature = useExperimentalFeature;
      return this;
    }

    @Override
    public DefaultProviderComponentBuilder providerMode(ProviderMode providerMode) {
      this.providerMode = Preconditions.checkNotNull(providerMode);
      return this;
    }

    @Override
    public DefaultProviderComponentBuilder metricsModule(MetricsModule metricsModule) {
      this.metricsModule = Preconditions.checkNotNull(metricsModule);
      return this;
    }

    @Override
    public DefaultProviderComponentBuilder featureToggleManagerProviderModule(
        FeatureToggleManagerProviderModule featureToggleManagerProviderModule) {
      this.featureToggleManagerProviderModule = Preconditions.checkNotNull(featureToggleManagerProviderModule);
      return this;
    }

    @Override
    public DefaultProviderComponentBuilder authBoundaryModule(
        AuthJwtBoundaryModule authJwtBoundaryModule) {
      this.authJwtBoundaryModule = Preconditions.checkNotNull(authJwtBoundaryModule);
      return this;
    }

    @Override
    public DefaultProviderComponent build() {
      // providerMode and authJwtBoundaryModule are required and raise IllegalStateException when
      // absent. metricsModule and featureToggleManagerProviderModule fall back to new instances.
      // ExecutorsModule, FeatureToggleManagerModule, VoidQueueModule and HttpServiceWrapperModule
      // cannot be supplied and are always created here.
      Preconditions.checkBuilderRequirement(providerMode, ProviderMode.class);
      if (metricsModule == null) {
        this.metricsModule = new MetricsModule();
      }
      if (featureToggleManagerProviderModule == null) {
        this.featureToggleManagerProviderModule = new FeatureToggleManagerProviderModule();
      }
      Preconditions.checkBuilderRequirement(authJwtBoundaryModule, AuthJwtBoundaryModule.class);
      // Each build() makes a separate DefaultProviderComponentImpl. Two builds from one root share
      // root singletons such as the profiler, device information and mock configuration, but each
      // gets its own OkHttpClient, void queue, feature toggle manager and DefaultProvider.
      return new DefaultProviderComponentImpl(sdkComponentImpl, new ExecutorsModule(), new FeatureToggleManagerModule(), new VoidQueueModule(), metricsModule, featureToggleManagerProviderModule, new HttpServiceWrapperModule(), authJwtBoundaryModule, backendOperationService, useExperimentalFeature, providerMode);
    }
  }

  // Builder for one transaction's scope. It holds both parent scopes so the transaction's
  // workflows can draw on provider-level and root-level bindings, and it needs a Configuration and
  // a DefaultTransaction.
  private static final class TransactionComponentBuilder implements TransactionComponent.Builder {
    private final SdkComponentImpl sdkComponentImpl;

    private final DefaultProviderComponentImpl defaultProviderComponentImpl;

    private Configuration configuration;

    private DefaultTransaction transaction;

    private TransactionComponentBuilder(SdkComponentImpl sdkComponentImpl,
        DefaultProviderComponentImpl defaultProviderComponentImpl) {
      this.sdkComponentImpl = sdkComponentImpl;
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
      // Both transaction inputs are mandatory; either one missing raises IllegalStateException
      // before any workflow provider is created.
      Preconditions.checkBuilderRequirement(configuration, Configuration.class);
      Preconditions.checkBuilderRequirement(transaction, DefaultTransaction.class);
      // ProcessorModule and TransactionProviderModule are always new, so no two transaction scopes
      // share module instances.
      return new TransactionComponentImpl(sdkComponentImpl, defaultProviderComponentImpl, new ProcessorModule(), new TransactionProviderModule(), configuration, transaction);
    }
  }

  // Builder for the periodic update runner scope. Its only input is the ExecutorConfig, which is
  // required.
  private static final class PeriodicalUpdateRunnerComponentBuilder implements PeriodicalUpdateRunnerComponent.Builder {
    private final SdkComponentImpl sdkComponentImpl;

    private final DefaultProviderComponentImpl defaultProviderComponentImpl;

    private ExecutorConfig executorConfig;

    private PeriodicalUpdateRunnerComponentBuilder(SdkComponentImpl sdkComponentImpl,
        DefaultProviderComponentImpl defaultProviderComponentImpl) {
      this.sdkComponentImpl = sdkComponentImpl;
      this.defaultProviderComponentImpl = defaultProviderComponentImpl;
    }

    @Override
    public PeriodicalUpdateRunnerComponentBuilder executorConfig(ExecutorConfig executorConfig) {
      this.executorConfig = Preconditions.checkNotNull(executorConfig);
      return this;
    }

    @Override
    public PeriodicalUpdateRunnerComponent build() {
      Preconditions.checkBuilderRequirement(executorConfig, ExecutorConfig.class);
      // A new PeriodicalUpdateRunnerModule is created for every build(), and the runner scope
      // holds it together with the ExecutorConfig.
      return new PeriodicalUpdateRunnerComponentImpl(sdkComponentImpl, defaultProviderComponentImpl, new PeriodicalUpdateRunnerModule(), executorConfig);
    }
  }

  // Per-transaction graph. It binds the given Configuration and DefaultTransaction as instances
  // and builds the charge and refund workflow providers from them plus parent helpers. None of its
  // own providers are wrapped in DoubleCheck, so this component caches nothing itself.
  private static final class TransactionComponentImpl implements TransactionComponent {
    private final ProcessorModule processorModule;

    private final DefaultTransaction defaultTransaction;

    private final TransactionComponentImpl transactionComponentImpl = this;

    Provider<Configuration> configurationProvider;

    Provider<DefaultTransaction> defaultTransactionProvider;

    Provider<TransactionProcessor> abstractTransactionProcessor;

    Provider<PaymentOfflineIccChargeWorkflow> paymentOfflineIccChargeWorkflowProvider;

    /**
     * Kept as the concrete factory type because createFactoryProvider wraps this object itself
     * rather than a Provider; paymentFlowFactoryProvider and magstripeRefundWorkflowProvider below
     * are held raw for the same reason.
     */
    PaymentChargeRefundWorkflow_Factory paymentChargeRefundWorkflowProvider;

    Provider<PaymentChargeRefundWorkflowFactory> paymentChargeRefundWorkflowFactoryProvider;

    Provider<UsMagstripeChargeWorkflow> usMagstripeChargeWorkflowProvider;

    Provider<MagstripeChargeWorkflow> magstripeChargeWorkflowProvider;

    Provider<MotoPaymentWorkflow> motoPaymentWorkflowProvider;

    Provider<EbtWorkflow> ebtWorkflowProvider;

    Provider<PaymentWorkflowSelector> paymentWorkflowSelectorProvider;

    Provider<GiftCardTransactionWorkflow> giftCardTransactionWorkflowProvider;

    Provider<QuickChipIccRefundWorkflow> quickChipIccRefundWorkflowProvider;

    PaymentFlowFactory paymentFlowFactoryProvider;

    Provider<PaymentWorkflowFactory3> paymentWorkflowFactoryProvider;

    Provider<UsMagstripeRefundWorkflow> usMagstripeRefundWorkflowProvider;

    MagstripeRefundWorkflow magstripeRefundWorkflowProvider;

    Provider<AssistedTransactionFactory> assistedTransactionFactoryProvider;

    Provider<RefundWorkflowSelector> refundWorkflowSelectorProvider;

    Provider<StartableWorkflowInteraction> providePaymentWorkflowProvider;

    private final DefaultProviderComponentImpl defaultProviderComponentImpl;

    private final Configuration configuration;

    private final SdkComponentImpl sdkComponentImpl;

    TransactionComponentImpl(SdkComponentImpl sdkComponentImpl,
        DefaultProviderComponentImpl defaultProviderComponentImpl,
        ProcessorModule processorModuleParam,
        TransactionProviderModule workflowModuleParam, Configuration configurationParam,
        DefaultTransaction defaultTransactionParam) {
      this.sdkComponentImpl = sdkComponentImpl;
      this.defaultProviderComponentImpl = defaultProviderComponentImpl;
      this.processorModule = processorModuleParam;
      this.defaultTransaction = defaultTransactionParam;
      this.configuration = configurationParam;
      // Must run after the parent references above are assigned, since every workflow provider
      // pulls parent fields such as fragmentFactoryProvider and provideProfilerProvider, and an
      // unassigned parent would be dereferenced as null.
      initialize(processorModuleParam, workflowModuleParam, configurationParam, defaultTransactionParam);

    }

    /**
     * Calls the module's factory method directly with this transaction and the provider scope's
     * DefaultProvider, which resolves through its DelegateFactory, already filled when the parent
     * finished construction. Each call reaches the module again instead of going through
     * abstractTransactionProcessor.
     */
    TransactionProcessor transactionProcessor() {
      return ProcessorModule_AbstractTransactionProcessorFactory.abstractTransactionProcessor(processorModule, defaultProviderComponentImpl.provideProvider.get(), defaultTransaction);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final ProcessorModule processorModuleParam,
        final TransactionProviderModule workflowModuleParam, final Configuration configurationParam,
        final DefaultTransaction defaultTransactionParam) {
      // InstanceFactory.create would reject null, but TransactionComponentBuilder has already
      // verified that both values are set.
      this.configurationProvider = InstanceFactory.create(configurationParam);
      this.defaultTransactionProvider = InstanceFactory.create(defaultTransactionParam);
      // Passed on as a provider, so a processor is only requested when a workflow factory calls
      // get(). This scope caches nothing, so nothing here makes different workflows share one
      // processor.
      this.abstractTransactionProcessor = ProcessorModule_AbstractTransactionProcessorFactory.create(processorModuleParam, defaultProviderComponentImpl.provideProvider, defaultTransactionProvider);
      // Every workflow takes the same core inputs: processor, configuration, locale, transaction,
      // the provider scope's fragmentFactoryProvider and the root profiler. They differ in which
      // image helper, text displayer, text displayer helper, card reader module or delay config
      // they add.
      this.paymentOfflineIccChargeWorkflowProvider = PaymentOfflineIccChargeWorkflowFactory.newInstance(abstractTransactionProcessor, configurationProvider, DefaultProviderModule_Companion_ProvideLocaleFactory.create(), defaultTransactionProvider, defaultProviderComponentImpl.fragmentFactoryProvider, defaultProviderComponentImpl.provideImageHelperProvider, defaultProviderComponentImpl.providePaymentTextDisplayerProvider, sdkComponentImpl.provideProfilerProvider);
      // Takes paymentTextDisplayerCommonProvider, the unmemoized variant, and a direct
      // PaymentTextDisplayerHelperModule.create(), whereas most other workflows take the
      // DoubleCheck-wrapped providePaymentTextDisplayerProvider. Switching changes whether the
      // displayer instance is shared across the provider scope.
      this.paymentChargeRefundWorkflowProvider = PaymentChargeRefundWorkflow_Factory.create(abstractTransactionProcessor, configurationProvider, DefaultProviderModule_Companion_ProvideLocaleFactory.create(), defaultTransactionProvider, defaultProviderComponentImpl.fragmentFactoryProvider, defaultProviderComponentImpl.provideImageHelperProvider, sdkComponentImpl.provideProfilerProvider, defaultProviderComponentImpl.paymentTextDisplayerCommonProvider, PaymentTextDisplayerHelperModule.create());
      // Wraps the raw factory so consumers receive a PaymentChargeRefundWorkflowFactory object
      // instead of a workflow. The charge selector and the refund selector both hold this one
      // provider.
      this.paymentChargeRefundWorkflowFactoryProvider = PaymentChargeRefundWorkflowFactory_Impl.createFactoryProvider(paymentChargeRefundWorkflowProvider);
      this.usMagstripeChargeWorkflowProvider = UsMagstripeChargeWorkflowFactory.create(abstractTransactionProcessor, configurationProvider, DefaultProviderModule_Companion_ProvideLocaleFactory.create(), defaultTransactionProvider, defaultProviderComponentImpl.fragmentFactoryProvider, defaultProviderComponentImpl.provideImageHelperProvider, MagstripeCardReaderModule.create(), sdkComponentImpl.provideProfilerProvider);
      this.magstripeChargeWorkflowProvider = MagstripeChargeWorkflowFactory.create(abstractTransactionProcessor, configurationProvider, DefaultProviderModule_Companion_ProvideLocaleFactory.create(), defaultTransactionProvider, defaultProviderComponentImpl.fragmentFactoryProvider, defaultProviderComponentImpl.provideImageHelperProvider, MagstripeCardReaderModule.create(), sdkComponentImpl.provideProfilerProvider, defaultProviderComponentImpl.providePaymentTextDisplayerProvider);
      this.motoPaymentWorkflowProvider = PaymentWorkflowFactory2.newInstance(abstractTransactionProcessor, configurationProvider, DefaultProviderModule_Companion_ProvideLocaleFactory.create(), defaultTransactionProvider, defaultProviderComponentImpl.fragmentFactoryProvider, sdkComponentImpl.provideProfilerProvider, defaultProviderComponentImpl.providePaymentTextDisplayerProvider, defaultProviderComponentImpl.providePaymentTextDisplayerHelperProvider);
      this.ebtWorkflowProvider = TransactionFlowFactory.create(abstractTransactionProcessor, configurationProvider, DefaultProviderModule_Companion_ProvideLocaleFactory.create(), defaultTransactionProvider, defaultProviderComponentImpl.fragmentFactoryProvider, sdkComponentImpl.provideProfilerProvider, defaultProviderComponentImpl.providePaymentTextDisplayerProvider, defaultProviderComponentImpl.providePaymentTextDisplayerHelperProvider);
      // Charge-side selector. It receives the configuration, the transaction and six workflow or
      // factory providers, so a candidate is only built if the selector calls get() on its
      // provider.
      this.paymentWorkflowSelectorProvider = ChargeRefundWorkflowDaggerFactory.create(configurationProvider, defaultTransactionProvider, paymentOfflineIccChargeWorkflowProvider, paymentChargeRefundWorkflowFactoryProvider, usMagstripeChargeWorkflowProvider, magstripeChargeWorkflowProvider, motoPaymentWorkflowProvider, ebtWorkflowProvider);
      // Gift card handling is the only transaction workflow that also takes the root DelayConfig
      // singleton.
      this.giftCardTransactionWorkflowProvider = GiftCardTransactionWorkflowFactory.create(abstractTransactionProcessor, configurationProvider, DefaultProviderModule_Companion_ProvideLocaleFactory.create(), defaultTransactionProvider, defaultProviderComponentImpl.fragmentFactoryProvider, sdkComponentImpl.provideProfilerProvider, defaultProviderComponentImpl.providePaymentTextDisplayerProvider, defaultProviderComponentImpl.providePaymentTextDisplayerHelperProvider, sdkComponentImpl.provideDelayConfigProvider);
      this.quickChipIccRefundWorkflowProvider = QuickChipIccRefundWorkflowFactory.create(abstractTransactionProcessor, configurationProvider, DefaultProviderModule_Companion_ProvideLocaleFactory.create(), defaultTransactionProvider, defaultProviderComponentImpl.fragmentFactoryProvider, defaultProviderComponentImpl.providePaymentTextDisplayerProvider, sdkComponentImpl.provideProfilerProvider);
      this.paymentFlowFactoryProvider = PaymentFlowFactory.create(abstractTransactionProcessor, configurationProvider, DefaultProviderModule_Companion_ProvideLocaleFactory.create(), defaultTransactionProvider, defaultProviderComponentImpl.fragmentFactoryProvider, defaultProviderComponentImpl.providePaymentTextDisplayerProvider, sdkComponentImpl.provideProfilerProvider, defaultProviderComponentImpl.providePaymentTextDisplayerProvider, defaultProviderComponentImpl.providePaymentTextDisplayerHelperProvider);
      // Turns the raw paymentFlowFactoryProvider into the Provider<PaymentWorkflowFactory3> that
      // the refund selector consumes.
      this.paymentWorkflowFactoryProvider = PaymentFlowProviderFactory.create(paymentFlowFactoryProvider);
      this.usMagstripeRefundWorkflowProvider = UsMagstripeRefundWorkflowFactory.create(abstractTransactionProcessor, configurationProvider, DefaultProviderModule_Companion_ProvideLocaleFactory.create(), defaultTransactionProvider, defaultProviderComponentImpl.fragmentFactoryProvider, sdkComponentImpl.provideProfilerProvider);
      this.magstripeRefundWorkflowProvider = MagstripeRefundWorkflow.create(abstractTransactionProcessor, configurationProvider, DefaultProviderModule_Companion_ProvideLocaleFactory.create(), defaultTransactionProvider, defaultProviderComponentImpl.fragmentFactoryProvider, defaultProviderComponentImpl.providePaymentTextDisplayerProvider, MagstripeCardReaderModule.create(), sdkComponentImpl.provideProfilerProvider, defaultProviderComponentImpl.providePaymentTextDisplayerProvider, defaultProviderComponentImpl.providePaymentTextDisplayerHelperProvider);
      // Wraps the raw magstripe refund factory into the AssistedTransactionFactory provider
      // consumed only by the refund selector.
      this.assistedTransactionFactoryProvider = MagstripeRefundWorkflowFactory.create(magstripeRefundWorkflowProvider);
      // Refund-side selector. It reuses paymentChargeRefundWorkflowFactoryProvider and
      // ebtWorkflowProvider from the charge side, so those two bindings serve both charges and
      // refunds.
      this.refundWorkflowSelectorProvider = RefundWorkflowDaggerFactory.create(defaultTransactionProvider, configurationProvider, quickChipIccRefundWorkflowProvider, paymentWorkflowFactoryProvider, usMagstripeRefundWorkflowProvider, assistedTransactionFactoryProvider, paymentChargeRefundWorkflowFactoryProvider, ebtWorkflowProvider);
      // Assigned last because it depends on both selectors and the gift card workflow. The module
      // argument is the TransactionProviderModule the builder created for this scope.
      this.providePaymentWorkflowProvider = StartableWorkflowInteractionFactory.create(workflowModuleParam, paymentWorkflowSelectorProvider, giftCardTransactionWorkflowProvider, refundWorkflowSelectorProvider, defaultTransactionProvider);
    }

    /**
     * Returns whatever providePaymentWorkflowProvider produces; since this scope does not memoize
     * it, repeated calls are not guaranteed to yield the same object.
     */
    @Override
    public StartableWorkflowInteraction paymentWorkflow() {
      return providePaymentWorkflowProvider.get();
    }

    /**
     * Built with new on every call from a new transactionProcessor(), a new fragmentFactory() and
     * image helper from the provider scope, and the profiler singleton. It receives
     * providePaymentWorkflowProvider itself, so it can obtain the payment workflow later instead
     * of at construction.
     */
    @Override
    public DefaultTransactionWorkflow defaultTransactionWorkflow() {
      return new DefaultTransactionWorkflow(transactionProcessor(), configuration, DefaultProviderModule_Companion_ProvideLocaleFactory.provideLocale(), defaultProviderComponentImpl.fragmentFactory(), defaultProviderComponentImpl.abstractImageHelper(), providePaymentWorkflowProvider, sdkComponentImpl.provideProfilerProvider.get());
    }
  }

  // Holds no providers. It keeps its module, the ExecutorConfig and both parent scopes, and builds
  // the runner only on request.
  private static final class PeriodicalUpdateRunnerComponentImpl implements PeriodicalUpdateRunnerComponent {
    private final PeriodicalUpdateRunnerModule periodicalUpdateRunnerModule;

    private final ExecutorConfig executorConfig;

    private final PeriodicalUpdateRunnerComponentImpl periodicalUpdateRunnerComponentImpl = this;

    private final SdkComponentImpl sdkComponentImpl;

    private final DefaultProviderComponentImpl defaultProviderComponentImpl;

    PeriodicalUpdateRunnerComponentImpl(SdkComponentImpl sdkComponentImpl,
        DefaultProviderComponentImpl defaultProviderComponentImpl,
        PeriodicalUpdateRunnerModule periodicalUpdateRunnerModuleParam,
        ExecutorConfig executorConfigParam) {
      this.sdkComponentImpl = sdkComponentImpl;
      this.defaultProviderComponentImpl = defaultProviderComponentImpl;
      this.periodicalUpdateRunnerModule = periodicalUpdateRunnerModuleParam;
      this.executorConfig = executorConfigParam;

    }

    /**
     * Each call builds a new runner through the module from the provider scope's DefaultProvider
     * and the root's accessory update tracker and transaction plugin singletons. The same two
     * singletons also go into DefaultTransactionProvider, so runners and transactions share one
     * tracker and one plugin.
     */
    @Override
    public PeriodicalUpdateRunner createPeriodicalUpdateRunner(
        ) {
      return PeriodicalUpdateRunnerModule_PeriodicalUpdateRunner$mpos_coreFactory.periodicalUpdateRunner$mpos_core(periodicalUpdateRunnerModule, defaultProviderComponentImpl.provideProvider.get(), executorConfig, sdkComponentImpl.accessoryUpdateTrackerPlugin$mpos_coreProvider.get(), sdkComponentImpl.transactionPluginProvider.get());
    }
  }

  // Provider-level graph. On top of root bindings it wires authentication, HTTP access, feature
  // toggles, the void queue, accessory workflows and metrics, and it produces the DefaultProvider.
  // Child transaction and runner scopes read these package-visible fields directly.
  private static final class DefaultProviderComponentImpl implements DefaultProviderComponent {
    private final SdkComponentImpl sdkComponentImpl;

    /**
     * Named self reference: the anonymous Provider in initialize needs the enclosing component,
     * and a plain this inside it would mean the anonymous object instead.
     */
    private final DefaultProviderComponentImpl defaultProviderComponentImpl = this;

    Provider<ProviderMode> providerModeProvider;

    Provider<AuthJwtBoundary> provideAuthJwtBoundaryProvider;

    Provider<AuthProviderProviderOptions> authProviderProviderOptionsProvider;

    Provider<ProviderOptions> bindProviderOptionsProvider;

    Provider<Executor> provideExecutorServiceProvider;

    Provider<List<Interceptor>> interceptorsProvider;

    Provider<OkHttpClient> provideOkHttpClientProvider;

    Provider<BackendServiceContext> httpServiceWrapperProvider;

    Provider<SydatraBackendApi> sydatraBackendApiProvider;

    Provider<SdkBackendApi> provideBackendApi$mpos_coreProvider;

    Provider<Storage> storageProvider;

    Provider<FeatureToggleManagerProvider> provideFeatureToggleManagerProvider;

    Provider<FeatureToggleManager> provideFeatureToggleManagerProvider2;

    Provider<TransactionComponent.Builder> transactionComponentBuilderProvider;

    /**
     * Starts as an empty DelegateFactory and gets its real delegate at the end of initialize2.
     * Calling get() before then throws IllegalStateException, so nothing may resolve it during
     * construction.
     */
    Provider<DefaultProvider> provideProvider;

    Provider<OfflineConfiguration> provideOfflineConfigurationProvider;

    Provider<ForceVoidTransactionServiceFactory> forceVoidTransactionServiceFactoryProvider;

    Provider<VoidQueueStorage> voidQueueStorageProvider;

    Provider<VoidQueue> voidQueueProvider;

    Provider<PaymentWorkflowFactory> fragmentFactoryProvider;

    Provider<CompletionNotifier> providePaymentTextDisplayerHelperProvider;

    /**
     * Raw factory object that only the wrapping create call below turns into a provider; the
     * update-check, update and status fields of the same kind follow this pattern.
     */
    OfflineTransactionFactoryFactory accessoryOfflineUpdateCheckWorkflowProvider;

    Provider<OfflineAccessoryFactory> accessoryOfflineUpdateCheckWorkflowFactoryProvider;

    Provider<LegacyOfflineStorageManager> provideStorageManagerProvider;

    Provider<OnlineConfiguration> provideOnlineConfigurationProvider;

    Provider<OnlineTransactionProcessor> provideTransactionProcessorProvider;

    Provider<AbstractMockProvider> provideAccessoryProcessorProvider;

    Provider<OfflineConfigurationLoader2> synchronizeOfflineConfigurationWorkflowProvider;

    WorkflowCreatorFactory accessoryUpdateCheckWorkflowProvider;

    Provider<AccessoryUpdateCheckWorkflowFactory> accessoryUpdateCheckWorkflowFactoryProvider;

    Provider<WhitelistCache> provideWhitelistCacheProvider;

    AccessoryUpdateWorkflow accessoryUpdateWorkflowProvider;

    Provider<UpdateCheckWorkflowFactory> accessoryUpdateWorkflowFactoryProvider;

    AccessoryStatusWorkflowCreator accessoryUpdateStatusWorkflowProvider;

    Provider<PaymentAccessoryWorkflowFactory> accessoryUpdateStatusWorkflowFactoryProvider;

    Provider<AccessoryWorkflowProvider> workflowFactoryProvider;

    Provider<SchedulerGateway> provideSchedulerGateway$mpos_coreProvider;

    Provider<MetricsGateway> provideMetricsBackendGateway$mpos_coreProvider;

    Provider<Feature<MetricsSendState, MetricsAction>> provideMetricsSenderFeature$mpos_coreProvider;

    Provider<MetricsSenderBoundary> provideMetricsSender$mpos_coreProvider;

    Provider<BackendOperationService> backendOperationServiceProvider;

    Provider<Boolean> useExperimentalFeatureProvider;

    Provider<DefaultTransactionProvider> defaultTransactionProvider;

    Provider<AbstractImageHelper> provideImageHelperProvider;

    Provider<PaymentTextDisplayer2> paymentTextDisplayerCommonProvider;

    Provider<PaymentTextDisplayer> providePaymentTextDisplayerProvider;

    DefaultProviderComponentImpl(SdkComponentImpl sdkComponentImpl,
        ExecutorsModule executorsModuleParam, FeatureToggleManagerModule featureToggleManagerModuleParam,
        VoidQueueModule voidQueueModuleParam, MetricsModule metricsModuleParam,
        FeatureToggleManagerProviderModule featureToggleManagerProviderModuleParam,
        HttpServiceWrapperModule httpServiceWrapperModuleParam,
        AuthJwtBoundaryModule authJwtBoundaryModuleParam,
        BackendOperationService backendOperationServiceParam, Boolean useExperimentalFeatureParam,
        ProviderMode providerModeParam) {
      this.sdkComponentImpl = sdkComponentImpl;
      // Setup is split across initialize and initialize2, which must run in this order:
      // initialize2 reads fields assigned in initialize, such as
      // provideOfflineConfigurationProvider and fragmentFactoryProvider, and a field read before
      // assignment would be passed on as null.
      initialize(executorsModuleParam, featureToggleManagerModuleParam, voidQueueModuleParam, metricsModuleParam, featureToggleManagerProviderModuleParam, httpServiceWrapperModuleParam, authJwtBoundaryModuleParam, backendOperationServiceParam, useExperimentalFeatureParam, providerModeParam);
      initialize2(executorsModuleParam, featureToggleManagerModuleParam, voidQueueModuleParam, metricsModuleParam, featureToggleManagerProviderModuleParam, httpServiceWrapperModuleParam, authJwtBoundaryModuleParam, backendOperationServiceParam, useExperimentalFeatureParam, providerModeParam);

    }

    /**
     * Builds a new PaymentWorkflowFactory per call from the same three inputs
     * fragmentFactoryProvider receives: the root profiler, this scope's void queue singleton and
     * its FeatureToggleManager singleton.
     */
    PaymentWorkflowFactory fragmentFactory() {
      return new PaymentWorkflowFactory((Profiler) sdkComponentImpl.provideProfilerProvider.get(), voidQueueProvider.get(), provideFeatureToggleManagerProvider2.get());
    }

    /**
     * Builds an image helper from a fresh platformToolkit() on every call, as used by
     * defaultTransactionWorkflow().
     */
    AbstractImageHelper abstractImageHelper() {
      return DefaultProviderModule_Companion_ProvideImageHelperFactory.provideImageHelper(sdkComponentImpl.platformToolkit());
    }

    @SuppressWarnings("unchecked")
    private void initialize(final ExecutorsModule executorsModuleParam,
        final FeatureToggleManagerModule featureToggleManagerModuleParam,
        final VoidQueueModule voidQueueModuleParam, final MetricsModule metricsModuleParam,
        final FeatureToggleManagerProviderModule featureToggleManagerProviderModuleParam,
        final HttpServiceWrapperModule httpServiceWrapperModuleParam,
        final AuthJwtBoundaryModule authJwtBoundaryModuleParam,
        final BackendOperationService backendOperationServiceParam,
        final Boolean useExperimentalFeatureParam, final ProviderMode providerModeParam) {
      // Auth chain: the JWT boundary singleton draws on root device information and the assets
      // handler, and the provider options combine it with the bound provider mode.
      this.providerModeProvider = InstanceFactory.create(providerModeParam);
      this.provideAuthJwtBoundaryProvider = DoubleCheck.provider(AuthJwtBoundaryModule_ProvideAuthJwtBoundaryFactory.create(authJwtBoundaryModuleParam, sdkComponentImpl.deviceInformationProvider, sdkComponentImpl.assetsHandlerProvider));
      this.authProviderProviderOptionsProvider = AuthProviderProviderOptions_Factory.create(providerModeProvider, provideAuthJwtBoundaryProvider);
      // Binds AuthProviderProviderOptions as the ProviderOptions type. The DoubleCheck here, not
      // the factory above, is what gives one options object per scope.
      this.bindProviderOptionsProvider = DoubleCheck.provider(authProviderProviderOptionsProvider);
      this.provideExecutorServiceProvider = DoubleCheck.provider(ExecutorsModule_ProvideExecutorServiceFactory.create(executorsModuleParam));
      // HTTP chain in dependency order: interceptors, then an OkHttpClient using them and the JWT
      // boundary, then the service wrapper with the build type, then the Sydatra API with device
      // information, then the backend API on top.
      this.interceptorsProvider = DoubleCheck.provider(HttpServiceWrapperModule_InterceptorsFactory.create(httpServiceWrapperModuleParam));
      this.provideOkHttpClientProvider = DoubleCheck.provider(HttpServiceWrapperModule_ProvideOkHttpClientFactory.create(httpServiceWrapperModuleParam, interceptorsProvider, provideAuthJwtBoundaryProvider));
      this.httpServiceWrapperProvider = DoubleCheck.provider(HttpServiceWrapperModule_HttpServiceWrapperFactory.create(httpServiceWrapperModuleParam, sdkComponentImpl.sdkBuildTypeProvider, provideOkHttpClientProvider));
      // Not memoized, but its only consumer is the memoized backend API, so in practice it is
      // resolved once per scope.
      this.sydatraBackendApiProvider = SydatraBackendApiFactory.create(httpServiceWrapperProvider, sdkComponentImpl.deviceInformationProvider);
      this.provideBackendApi$mpos_coreProvider = DoubleCheck.provider(HttpServiceWrapperModule_ProvideBackendApi$mpos_coreFactory.create(httpServiceWrapperModuleParam, sydatraBackendApiProvider));
      // Feature toggles: storage and the root override cache, with the build type and backend API,
      // feed the manager provider. Together with the provider options that yields the
      // FeatureToggleManager used by the void queue, workflow factories and DefaultProvider.
      this.storageProvider = DoubleCheck.provider(FeatureToggleManagerProviderModule_StorageFactory.create(featureToggleManagerProviderModuleParam));
      this.provideFeatureToggleManagerProvider = DoubleCheck.provider(FeatureToggleManagerProviderModule_ProvideFeatureToggleManagerProviderFactory.create(featureToggleManagerProviderModuleParam, sdkComponentImpl.featureToggleOverrideMemCacheProvider, sdkComponentImpl.sdkBuildTypeProvider, provideBackendApi$mpos_coreProvider, storageProvider));
      this.provideFeatureToggleManagerProvider2 = DoubleCheck.provider(FeatureToggleManagerModule_ProvideFeatureToggleManagerFactory.create(featureToggleManagerModuleParam, provideFeatureToggleManagerProvider, bindProviderOptionsProvider));
      // Hands out a new TransactionComponentBuilder on each get(). Passing this provider into
      // DefaultProvider lets it open transaction scopes later without holding a single builder.
      this.transactionComponentBuilderProvider = new Provider<TransactionComponent.Builder>() {
        @Override
        public TransactionComponent.Builder get() {
          return new TransactionComponentBuilder(sdkComponentImpl, defaultProviderComponentImpl);
        }
      };
      // Placeholder that breaks the cycle: the offline and online configuration, storage manager,
      // processors and whitelist cache below all derive from DefaultProvider, while
      // DefaultProvider in turn needs workflowFactoryProvider, which is assembled from them.
      this.provideProvider = (Provider) new DelegateFactory();
      this.provideOfflineConfigurationProvider = DefaultProviderModule_Companion_ProvideOfflineConfigurationFactory.create(provideProvider);
      // Unscoped: the void queue and DefaultTransactionProvider each hold this provider, and
      // forceVoidTransactionService() builds its own instance with new.
      this.forceVoidTransactionServiceFactoryProvider = ForceVoidTransactionServiceFactory_Factory.create(sdkComponentImpl.deviceInformationProvider, httpServiceWrapperProvider);
      // Void queue: its storage sits on the root database provider, and the queue combines that
      // storage with the force-void service factory and provider options; both are singletons per
      // scope.
      this.voidQueueStorageProvider = DoubleCheck.provider(VoidQueueModule_VoidQueueStorageFactory.create(voidQueueModuleParam, sdkComponentImpl.mposDatabaseProvider));
      this.voidQueueProvider = DoubleCheck.provider(VoidQueueModule_VoidQueueFactory.create(voidQueueModuleParam, forceVoidTransactionServiceFactoryProvider, voidQueueStorageProvider, bindProviderOptionsProvider));
      // Unscoped provider shared by the accessory offline, update-check, update and status
      // workflows here and by every transaction workflow.
      this.fragmentFactoryProvider = ProfiledVoidQueueFactory.create(sdkComponentImpl.provideProfilerProvider, voidQueueProvider, provideFeatureToggleManagerProvider2);
      // Memoized, so the workflows in this scope and in its transaction scopes that take this
      // field share one CompletionNotifier.
      this.providePaymentTextDisplayerHelperProvider = DoubleCheck.provider(PaymentTextDisplayerHelperModule.create());
      // Offline update-check factory built from offline configuration, workflow factory, profiler
      // and the shared CompletionNotifier; it only touches DefaultProvider once one of its
      // providers is resolved.
      this.accessoryOfflineUpdateCheckWorkflowProvider = OfflineTransactionFactoryFactory.create(provideOfflineConfigurationProvider, fragmentFactoryProvider, sdkComponentImpl.provideProfilerProvider, providePaymentTextDisplayerHelperProvider);
      this.accessoryOfflineUpdateCheckWorkflowFactoryProvider = OfflineTransactionFactoryImpl.create(accessoryOfflineUpdateCheckWorkflowProvider);
      // Storage manager and online configuration come from DefaultProvider through the
      // placeholder. They stay unresolved until a workflow asks for them, which can only succeed
      // after the delegate is set.
      this.provideStorageManagerProvider = DefaultProviderModule_Companion_ProvideStorageManagerFactory.create(provideProvider);
      this.provideOnlineConfigurationProvider = DefaultProviderModule_Companion_ProvideOnlineConfigurationFactory.create(provideProvider);
    }

    @SuppressWarnings("unchecked")
    private void initialize2(final ExecutorsModule executorsModuleParam,
        final FeatureToggleManagerModule featureToggleManagerModuleParam,
        final VoidQueueModule voidQueueModuleParam, final MetricsModule metricsModuleParam,
        final FeatureToggleManagerProviderModule featureToggleManagerProviderModuleParam,
        final HttpServiceWrapperModule httpServiceWrapperModuleParam,
        final AuthJwtBoundaryModule authJwtBoundaryModuleParam,
        final BackendOperationService backendOperationServiceParam,
        final Boolean useExperimentalFeatureParam, final ProviderMode providerModeParam) {
      // Both processors are also read from DefaultProvider through the placeholder and are not
      // memoized here.
      this.provideTransactionProcessorProvider = DefaultProviderModule_Companion_ProvideTransactionProcessorFactory.create(provideProvider);
      this.provideAccessoryProcessorProvider = DefaultProviderModule_Companion_ProvideAccessoryProcessorFactory.create(provideProvider);
      // Generic types do not vary with their type arguments, so the double cast through the raw
      // Provider is what lets the offline configuration provider be passed where a
      // Provider<Configuration> is declared; erasure means no check happens at runtime.
      this.synchronizeOfflineConfigurationWorkflowProvider = OfflineConfigurationLoaderFactory.create((Provider<Configuration>) (Provider) provideOfflineConfigurationProvider, provideStorageManagerProvider, DefaultProviderModule_Companion_ProvideLocaleFactory.create(), provideTransactionProcessorProvider, provideAccessoryProcessorProvider);
      // Online update-check factory: storage manager, both configurations, the offline
      // configuration loader, workflow factory, profiler and CompletionNotifier.
      this.accessoryUpdateCheckWorkflowProvider = WorkflowCreatorFactory.create(provideStorageManagerProvider, provideOnlineConfigurationProvider, provideOfflineConfigurationProvider, synchronizeOfflineConfigurationWorkflowProvider, fragmentFactoryProvider, sdkComponentImpl.provideProfilerProvider, providePaymentTextDisplayerHelperProvider);
      this.accessoryUpdateCheckWorkflowFactoryProvider = WorkflowCreatorImpl.create(accessoryUpdateCheckWorkflowProvider);
      this.provideWhitelistCacheProvider = DefaultProviderModule_Companion_ProvideWhitelistCacheFactory.create(provideProvider);
      // The accessory update factory takes the whitelist cache from DefaultProvider plus the
      // provider options, workflow factory, profiler and CompletionNotifier.
      this.accessoryUpdateWorkflowProvider = AccessoryUpdateWorkflow.create(provideWhitelistCacheProvider, bindProviderOptionsProvider, fragmentFactoryProvider, sdkComponentImpl.provideProfilerProvider, providePaymentTextDisplayerHelperProvider);
      this.accessoryUpdateWorkflowFactoryProvider = AccessoryUpdateWorkflowFactory.create(accessoryUpdateWorkflowProvider);
      this.accessoryUpdateStatusWorkflowProvider = AccessoryStatusWorkflowCreator.create(fragmentFactoryProvider, sdkComponentImpl.provideProfilerProvider);
      this.accessoryUpdateStatusWorkflowFactoryProvider = AccessoryStatusWorkflowFactoryImpl.create(accessoryUpdateStatusWorkflowProvider);
      // Memoized aggregate of the four accessory workflow factories. It is one of
      // DefaultProvider's inputs, closing the cycle that the placeholder breaks.
      this.workflowFactoryProvider = DoubleCheck.provider(AccessoryWorkflowProviderFactory.create(accessoryOfflineUpdateCheckWorkflowFactoryProvider, accessoryUpdateCheckWorkflowFactoryProvider, accessoryUpdateWorkflowFactoryProvider, accessoryUpdateStatusWorkflowFactoryProvider));
      // Metrics chain: scheduler and backend gateways feed the sender feature, which feeds the
      // sender. All four are per-scope singletons, and the backend gateway shares the memoized
      // backend API.
      this.provideSchedulerGateway$mpos_coreProvider = DoubleCheck.provider(MetricsModule_ProvideSchedulerGateway$mpos_coreFactory.create(metricsModuleParam));
      this.provideMetricsBackendGateway$mpos_coreProvider = DoubleCheck.provider(MetricsModule_ProvideMetricsBackendGateway$mpos_coreFactory.create(metricsModuleParam, provideBackendApi$mpos_coreProvider));
      this.provideMetricsSenderFeature$mpos_coreProvider = DoubleCheck.provider(MetricsModule_ProvideMetricsSenderFeature$mpos_coreFactory.create(metricsModuleParam, provideSchedulerGateway$mpos_coreProvider, provideMetricsBackendGateway$mpos_coreProvider));
      this.provideMetricsSender$mpos_coreProvider = DoubleCheck.provider(MetricsModule_ProvideMetricsSender$mpos_coreFactory.create(metricsModuleParam, provideMetricsSenderFeature$mpos_coreProvider));
      // createNullable, unlike create, accepts the null that the builder allows for this input.
      this.backendOperationServiceProvider = InstanceFactory.createNullable(backendOperationServiceParam);
      // Fills the placeholder last, once every provider it lists exists. DoubleCheck makes
      // DefaultProvider one per scope, and a DelegateFactory accepts its delegate only once, so
      // this call must not be repeated.
      DelegateFactory.setDelegate(provideProvider, DoubleCheck.provider(DefaultProviderModule_Companion_ProvideProviderFactory.create(sdkComponentImpl.provideMockConfigurationProvider, sdkComponentImpl.provideMockDelayProvider, sdkComponentImpl.provideMockStateProvider, sdkComponentImpl.provideDelayConfigProvider, sdkComponentImpl.platformToolkitProvider, bindProviderOptionsProvider, sdkComponentImpl.provideProfilerProvider, provideExecutorServiceProvider, httpServiceWrapperProvider, provideFeatureToggleManagerProvider2, transactionComponentBuilderProvider, workflowFactoryProvider, provideMetricsSender$mpos_coreProvider, voidQueueProvider, sdkComponentImpl.mposDatabaseProvider, provideOkHttpClientProvider, provideAuthJwtBoundaryProvider, backendOperationServiceProvider)));
      this.useExperimentalFeatureProvider = InstanceFactory.createNullable(useExperimentalFeatureParam);
      // One DefaultTransactionProvider per scope, combining DefaultProvider with root delay
      // config, profiler, plugins and coroutine scopes, the force-void factory, and the two
      // nullable builder inputs.
      this.defaultTransactionProvider = DoubleCheck.provider(DefaultTransactionProvider_Factory.create(provideProvider, sdkComponentImpl.provideDelayConfigProvider, sdkComponentImpl.provideProfilerProvider, sdkComponentImpl.transactionPluginProvider, sdkComponentImpl.accessoryUpdateTrackerPlugin$mpos_coreProvider, sdkComponentImpl.provideCoroutineScopesProvider, forceVoidTransactionServiceFactoryProvider, backendOperationServiceProvider, useExperimentalFeatureProvider));
      this.provideImageHelperProvider = DefaultProviderModule_Companion_ProvideImageHelperFactory.create(sdkComponentImpl.platformToolkitProvider);
      this.paymentTextDisplayerCommonProvider = PaymentTextDisplayerFactory.create(providePaymentTextDisplayerHelperProvider);
      // Memoized view of the same factory as paymentTextDisplayerCommonProvider. Workflows given
      // this field share one PaymentTextDisplayer per scope, while those given the other get
      // whatever each get() returns.
      this.providePaymentTextDisplayerProvider = DoubleCheck.provider(paymentTextDisplayerCommonProvider);
    }

    /**
     * Resolves through the placeholder, which by now forwards to the memoized provider, so every
     * call on one scope returns the same DefaultProvider.
     */
    @Override
    public DefaultProvider createDefaultProvider() {
      return provideProvider.get();
    }

    @Override
    public OkHttpClient provideOkHttpClient() {
      return provideOkHttpClientProvider.get();
    }

    /**
     * Builds a new service factory on each call from the root device information singleton and
     * this scope's HTTP service wrapper singleton.
     */
    @Override
    public ForceVoidTransactionServiceFactory forceVoidTransactionService() {
      return new ForceVoidTransactionServiceFactory(sdkComponentImpl.deviceInformationProvider.get(), httpServiceWrapperProvider.get());
    }

    @Override
    public DefaultTransactionProvider createDefaultTransactionProvider() {
      return defaultTransactionProvider.get();
    }

    /**
     * Each call returns a new builder bound to this scope; runners built from different builders
     * still share this scope's DefaultProvider.
     */
    @Override
    public PeriodicalUpdateRunnerComponent.Builder periodicalUpdateRunnerComponent() {
      return new PeriodicalUpdateRunnerComponentBuilder(sdkComponentImpl, defaultProviderComponentImpl);
    }

    /**
     * Returns a new builder bound to this scope, the same kind of builder
     * transactionComponentBuilderProvider hands to DefaultProvider.
     */
    @Override
    public TransactionComponent.Builder transactionComponentBuilder() {
      return new TransactionComponentBuilder(sdkComponentImpl, defaultProviderComponentImpl);
    }
  }

  // Root graph. It turns the root modules and build type into providers for mock settings, device
  // information, profiling, platform access, the database and the update plugins, and child scopes
  // read these fields directly.
  private static final class SdkComponentImpl implements SdkComponent {
    private final PlatformToolkitModule platformToolkitModule;

    private final EventDispatcherModule eventDispatcherModule;

    private final SdkBuildType sdkBuildType;

    /**
     * Self reference passed to each DefaultProviderComponentBuilder so provider scopes can reach
     * root bindings.
     */
    private final SdkComponentImpl sdkComponentImpl = this;

    Provider<AssetsLoader> assetsLoaderProvider;

    Provider<MockConfiguration> provideMockConfigurationProvider;

    Provider<Breakpoints> provideBreakPointsProvider;

    Provider<DelayConfig> provideDelayConfigProvider;

    Provider<MockDelay> provideMockDelayProvider;

    Provider<DeviceInformation> deviceInformationProvider;

    Provider<Profiler> provideProfilerProvider;

    Provider<SdkBuildType> sdkBuildTypeProvider;

    Provider<MemoryCache<FeatureToggle, Boolean>> featureToggleOverrideMemCacheProvider;

    Provider<MockState> provideMockStateProvider;

    Provider<ExecutorService> provideExecutorProvider;

    Provider<EventDispatcher> provideEventDispatcherProvider;

    Provider<PlatformToolkit> platformToolkitProvider;

    Provider<AssetsHandler> assetsHandlerProvider;

    Provider<SqlDriverFactory> sqlDriverFactoryProvider;

    Provider<MposDatabaseProvider> mposDatabaseProvider;

    Provider<TransactionPlugin> transactionPluginProvider;

    Provider<AccessoryUpdateTracker> accessoryUpdateTrackerPlugin$mpos_coreProvider;

    Provider<MainScopeProvider> provideCoroutineScopesProvider;

    SdkComponentImpl(MockConfigurationModule mockConfigurationModuleParam,
        ProfilerModule profilerModuleParam, PlatformToolkitModule platformToolkitModuleParam,
        DeviceInformationModule deviceInformationModuleParam,
        AssetsHandlerModule assetsHandlerModuleParam,
        EventDispatcherModule eventDispatcherModuleParam,
        PeriodicalUpdatePluginModule periodicalUpdatePluginModuleParam,
        CachesModule cachesModuleParam, SdkBuildType sdkBuildTypeParam) {
      this.platformToolkitModule = platformToolkitModuleParam;
      this.eventDispatcherModule = eventDispatcherModuleParam;
      this.sdkBuildType = sdkBuildTypeParam;
      initialize(mockConfigurationModuleParam, profilerModuleParam, platformToolkitModuleParam, deviceInformationModuleParam, assetsHandlerModuleParam, eventDispatcherModuleParam, periodicalUpdatePluginModuleParam, cachesModuleParam, sdkBuildTypeParam);

    }

    /**
     * Creates a new executor and event dispatcher on every call. platformToolkit() is its only
     * caller here, so each toolkit built that way gets its own dispatcher.
     */
    EventDispatcher eventDispatcher() {
      return EventDispatcherModule_ProvideEventDispatcherFactory.provideEventDispatcher(eventDispatcherModule, EventDispatcherModule_ProvideExecutorFactory.provideExecutor(eventDispatcherModule));
    }

    /**
     * Builds a SQL driver factory from a fresh platformToolkit() on each call; databaseProvider()
     * is its only caller here.
     */
    SqlDriverFactory sqlDriverFactory() {
      return PlatformToolkitModule_SqlDriverFactoryFactory.sqlDriverFactory(platformToolkitModule, platformToolkit());
    }

    @SuppressWarnings("unchecked")
    private void initialize(final MockConfigurationModule mockConfigurationModuleParam,
        final ProfilerModule profilerModuleParam,
        final PlatformToolkitModule platformToolkitModuleParam,
        final DeviceInformationModule deviceInformationModuleParam,
        final AssetsHandlerModule assetsHandlerModuleParam,
        final EventDispatcherModule eventDispatcherModuleParam,
        final PeriodicalUpdatePluginModule periodicalUpdatePluginModuleParam,
        final CachesModule cachesModuleParam, final SdkBuildType sdkBuildTypeParam) {
      // Assignment order follows dependencies: breakpoints and delay config must exist before the
      // mock delay that takes them, and every provider the platform toolkit lists must be assigned
      // before the toolkit provider.
      this.assetsLoaderProvider = DoubleCheck.provider(AssetsHandlerModule_AssetsLoaderFactory.create(assetsHandlerModuleParam));
      this.provideMockConfigurationProvider = DoubleCheck.provider(MockConfigurationModule_ProvideMockConfigurationFactory.create(mockConfigurationModuleParam));
      this.provideBreakPointsProvider = DoubleCheck.provider(MockConfigurationModule_ProvideBreakPointsFactory.create(mockConfigurationModuleParam));
      this.provideDelayConfigProvider = DoubleCheck.provider(MockConfigurationModule_ProvideDelayConfigFactory.create(mockConfigurationModuleParam));
      this.provideMockDelayProvider = DoubleCheck.provider(MockConfigurationModule_ProvideMockDelayFactory.create(mockConfigurationModuleParam, provideBreakPointsProvider, provideDelayConfigProvider));
      this.deviceInformationProvider = DoubleCheck.provider(DeviceInformationModule_DeviceInformationFactory.create(deviceInformationModuleParam));
      this.provideProfilerProvider = DoubleCheck.provider(ProfilerModule_ProvideProfilerFactory.create(profilerModuleParam));
      // The build type is bound as a fixed instance; InstanceFactory.create would reject null,
      // which the builder already ruled out.
      this.sdkBuildTypeProvider = InstanceFactory.create(sdkBuildTypeParam);
      this.featureToggleOverrideMemCacheProvider = DoubleCheck.provider(CachesModule_FeatureToggleOverrideMemCacheFactory.create(cachesModuleParam, sdkBuildTypeProvider));
      this.provideMockStateProvider = DoubleCheck.provider(MockConfigurationModule_ProvideMockStateFactory.create(mockConfigurationModuleParam));
      // The executor and dispatcher providers are unscoped, in line with eventDispatcher(), which
      // also builds anew each time.
      this.provideExecutorProvider = EventDispatcherModule_ProvideExecutorFactory.create(eventDispatcherModuleParam);
      this.provideEventDispatcherProvider = EventDispatcherModule_ProvideEventDispatcherFactory.create(eventDispatcherModuleParam, provideExecutorProvider);
      // Not memoized: each get() produces a toolkit, so the SQL driver factory, image helper and
      // DefaultProvider each resolve their own rather than sharing one.
      this.platformToolkitProvider = PlatformToolkitModule_PlatformToolkitFactory.create(platformToolkitModuleParam, provideMockConfigurationProvider, provideMockDelayProvider, provideDelayConfigProvider, deviceInformationProvider, assetsLoaderProvider, provideEventDispatcherProvider, provideProfilerProvider, sdkBuildTypeProvider);
      this.assetsHandlerProvider = DoubleCheck.provider(AssetsHandlerModule_AssetsHandlerFactory.create(assetsHandlerModuleParam, assetsLoaderProvider));
      this.sqlDriverFactoryProvider = PlatformToolkitModule_SqlDriverFactoryFactory.create(platformToolkitModuleParam, platformToolkitProvider);
      // Unscoped chain from toolkit to SQL driver factory to MposDatabaseProvider. Void queue
      // storage and DefaultProvider take this provider, and databaseProvider() builds separately
      // with new.
      this.mposDatabaseProvider = MposDatabaseProvider_Factory.create(sqlDriverFactoryProvider);
      // Both plugins are root singletons, so every provider scope's DefaultTransactionProvider and
      // every update runner use the same tracker and plugin.
      this.transactionPluginProvider = DoubleCheck.provider(PeriodicalUpdatePluginModule_TransactionPluginFactory.create(periodicalUpdatePluginModuleParam));
      this.accessoryUpdateTrackerPlugin$mpos_coreProvider = DoubleCheck.provider(PeriodicalUpdatePluginModule_AccessoryUpdateTrackerPlugin$mpos_coreFactory.create(periodicalUpdatePluginModuleParam));
      // One coroutine scope holder per root, shared by every DefaultTransactionProvider built
      // beneath it.
      this.provideCoroutineScopesProvider = DoubleCheck.provider(EventDispatcherModule_ProvideCoroutineScopesFactory.create(eventDispatcherModuleParam));
    }

    @Override
    public AssetsLoader assetsLoader() {
      return assetsLoaderProvider.get();
    }

    /**
     * Mirrors platformToolkitProvider but uses the stored sdkBuildType and a fresh
     * eventDispatcher(), so each call yields a toolkit with its own dispatcher.
     */
    @Override
    public PlatformToolkit platformToolkit() {
      return PlatformToolkitModule_PlatformToolkitFactory.platformToolkit(platformToolkitModule, provideMockConfigurationProvider.get(), provideMockDelayProvider.get(), provideDelayConfigProvider.get(), deviceInformationProvider.get(), assetsLoaderProvider.get(), eventDispatcher(), provideProfilerProvider.get(), sdkBuildType);
    }

    @Override
    public MockConfiguration mockConfiguration() {
      return provideMockConfigurationProvider.get();
    }

    @Override
    public Profiler profiler() {
      return provideProfilerProvider.get();
    }

    /**
     * Builds a new MposDatabaseProvider on each call, separate from the instances reached through
     * mposDatabaseProvider.
     */
    @Override
    public MposDatabaseProvider databaseProvider() {
      return new MposDatabaseProvider(sqlDriverFactory());
    }

    @Override
    public MemoryCache<FeatureToggle, Boolean> featureToggleOverrideMemCache() {
      return featureToggleOverrideMemCacheProvider.get();
    }

    /**
     * Each call returns a new provider-scope builder tied to this root; scopes built from it share
     * root singletons but not each other's.
     */
    @Override
    public DefaultProviderComponent.Builder defaultProviderComponentBuilder() {
      return new DefaultProviderComponentBuilder(sdkComponentImpl);
    }
  }
}
