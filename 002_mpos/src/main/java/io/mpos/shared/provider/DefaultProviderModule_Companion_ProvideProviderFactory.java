/*
 * Builds a DefaultProvider for Dagger from eighteen dependencies, each held behind its own
 * Provider. The component passes the providers to create, which only stores them. Every call to
 * get then resolves all of them and delegates to the static provideProvider. That method forwards
 * to DefaultProviderModule.Companion.provideProvider and rejects a null result through
 * Preconditions.checkNotNullFromProvides. The static method also serves callers that already hold
 * the values and need no providers. No built instance is kept here, so each get returns whatever
 * the module method yields for that call.
 */
package io.mpos.shared.provider;

import com.pelvinex.auth.AuthJwtBoundary;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.core.common.obfuscated.BackendServiceContext;
import io.mpos.core.common.obfuscated.AccessoryWorkflowProvider;
import io.mpos.featuretoggles.FeatureToggleManager;
import io.mpos.mock.MockConfiguration;
import io.mpos.mock.MockDelay;
import io.mpos.mock.MockState;
import io.mpos.network.api.BackendOperationService;
import io.mpos.platform.PlatformToolkit;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.config.DelayConfig;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.metrics.MetricsSenderBoundary;
import io.mpos.shared.processors.sydatra.VoidQueue;
import io.mpos.shared.provider.di.component.TransactionComponent;

import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;

/**
 * The scope is recorded as metadata only and this class caches nothing, so having one
 * DefaultProvider per ProviderScope depends on the component wrapping this factory, not on get.
 */
@ScopeMetadata("io.mpos.shared.provider.di.ProviderScope")
@QualifierMetadata
@DaggerGenerated
public final class DefaultProviderModule_Companion_ProvideProviderFactory implements Factory<DefaultProvider> {
  /**
   * Each of the eighteen fields supplies one argument of provideProvider, and get reads them in
   * the same order as that method's parameters. Adding a dependency therefore means changing the
   * fields, constructor, create, get and provideProvider together.
   */
  private final Provider<MockConfiguration> mockConfigurationProvider;

  private final Provider<MockDelay> mockDelayProvider;

  private final Provider<MockState> mockStateProvider;

  private final Provider<DelayConfig> delayConfigProvider;

  private final Provider<PlatformToolkit> platformToolkitProvider;

  private final Provider<ProviderOptions> providerOptionsProvider;

  private final Provider<Profiler> profilerProvider;

  /**
   * Whatever Executor the component binds is passed through as is; this factory picks no thread or
   * pool.
   */
  private final Provider<Executor> backgroundWorkExecutorProvider;

  private final Provider<BackendServiceContext> httpServiceWrapperProvider;

  private final Provider<FeatureToggleManager> featureToggleManagerProvider;

  /**
   * A builder, not a built component, is handed over, so when and how often a TransactionComponent
   * is built is up to the receiving code.
   */
  private final Provider<TransactionComponent.Builder> transactionComponentBuilderProvider;

  private final Provider<AccessoryWorkflowProvider> workflowFactoryProvider;

  private final Provider<MetricsSenderBoundary> metricsSenderBoundaryProvider;

  private final Provider<VoidQueue> voidQueueProvider;

  /**
   * The database provider arrives already built from its own binding; this factory neither opens
   * nor closes anything on it.
   */
  private final Provider<MposDatabaseProvider> databaseManagerProvider;

  private final Provider<OkHttpClient> httpClientProvider;

  private final Provider<AuthJwtBoundary> authJwtBoudaryProvider;

  private final Provider<BackendOperationService> backendOperationServiceProvider;

  /**
   * Private so instances come only through create; the providers are stored unresolved, so no
   * dependency is built until get is called.
   */
  private DefaultProviderModule_Companion_ProvideProviderFactory(
      Provider<MockConfiguration> mockConfigurationProvider,
      Provider<MockDelay> mockDelayProvider, Provider<MockState> mockStateProvider,
      Provider<DelayConfig> delayConfigProvider, Provider<PlatformToolkit> platformToolkitProvider,
      Provider<ProviderOptions> providerOptionsProvider, Provider<Profiler> profilerProvider,
      Provider<Executor> backgroundWorkExecutorProvider,
      Provider<BackendServiceContext> httpServiceWrapperProvider,
      Provider<FeatureToggleManager> featureToggleManagerProvider,
      Provider<TransactionComponent.Builder> transactionComponentBuilderProvider,
      Provider<AccessoryWorkflowProvider> workflowFactoryProvider,
      Provider<MetricsSenderBoundary> metricsSenderBoundaryProvider,
      Provider<VoidQueue> voidQueueProvider, Provider<MposDatabaseProvider> databaseManagerProvider,
      Provider<OkHttpClient> httpClientProvider, Provider<AuthJwtBoundary> authJwtBoudaryProvider,
      Provider<BackendOperationService> backendOperationServiceProvider) {
    this.mockConfigurationProvider = mockConfigurationProvider;
    this.mockDelayProvider = mockDelayProvider;
    this.mockStateProvider = mockStateProvider;
    this.delayConfigProvider = delayConfigProvider;
    this.platformToolkitProvider = platformToolkitProvider;
    this.providerOptionsProvider = providerOptionsProvider;
    this.profilerProvider = profilerProvider;
    this.backgroundWorkExecutorProvider = backgroundWorkExecutorProvider;
    this.httpServiceWrapperProvider = httpServiceWrapperProvider;
    this.featureToggleManagerProvider = featureToggleManagerProvider;
    this.transactionComponentBuilderProvider = transactionComponentBuilderProvider;
    this.workflowFactoryProvider = workflowFactoryProvider;
    this.metricsSenderBoundaryProvider = metricsSenderBoundaryProvider;
    this.voidQueueProvider = voidQueueProvider;
    this.databaseManagerProvider = databaseManagerProvider;
    this.httpClientProvider = httpClientProvider;
    this.authJwtBoudaryProvider = authJwtBoudaryProvider;
    this.backendOperationServiceProvider = backendOperationServiceProvider;
  }

  @Override
  public DefaultProvider get() {
    // Java evaluates these arguments left to right, so the providers run in parameter order. If
    // one throws, the later ones are never asked and provideProvider is not reached.
    return provideProvider(mockConfigurationProvider.get(), mockDelayProvider.get(), mockStateProvider.get(), delayConfigProvider.get(), platformToolkitProvider.get(), providerOptionsProvider.get(), profilerProvider.get(), backgroundWorkExecutorProvider.get(), httpServiceWrapperProvider.get(), featureToggleManagerProvider.get(), transactionComponentBuilderProvider.get(), workflowFactoryProvider.get(), metricsSenderBoundaryProvider.get(), voidQueueProvider.get(), databaseManagerProvider.get(), httpClientProvider.get(), authJwtBoudaryProvider.get(), backendOperationServiceProvider.get());
  }

  /**
   * Only wraps the given providers without checking them, so a null provider is not noticed here
   * and surfaces as a NullPointerException when get dereferences it.
   */
  public static DefaultProviderModule_Companion_ProvideProviderFactory create(
      Provider<MockConfiguration> mockConfigurationProvider,
      Provider<MockDelay> mockDelayProvider, Provider<MockState> mockStateProvider,
      Provider<DelayConfig> delayConfigProvider, Provider<PlatformToolkit> platformToolkitProvider,
      Provider<ProviderOptions> providerOptionsProvider, Provider<Profiler> profilerProvider,
      Provider<Executor> backgroundWorkExecutorProvider,
      Provider<BackendServiceContext> httpServiceWrapperProvider,
      Provider<FeatureToggleManager> featureToggleManagerProvider,
      Provider<TransactionComponent.Builder> transactionComponentBuilderProvider,
      Provider<AccessoryWorkflowProvider> workflowFactoryProvider,
      Provider<MetricsSenderBoundary> metricsSenderBoundaryProvider,
      Provider<VoidQueue> voidQueueProvider, Provider<MposDatabaseProvider> databaseManagerProvider,
      Provider<OkHttpClient> httpClientProvider, Provider<AuthJwtBoundary> authJwtBoudaryProvider,
      Provider<BackendOperationService> backendOperationServiceProvider) {
    return new DefaultProviderModule_Companion_ProvideProviderFactory(mockConfigurationProvider, mockDelayProvider, mockStateProvider, delayConfigProvider, platformToolkitProvider, providerOptionsProvider, profilerProvider, backgroundWorkExecutorProvider, httpServiceWrapperProvider, featureToggleManagerProvider, transactionComponentBuilderProvider, workflowFactoryProvider, metricsSenderBoundaryProvider, voidQueueProvider, databaseManagerProvider, httpClientProvider, authJwtBoudaryProvider, backendOperationServiceProvider);
  }

  /**
   * Forwards the arguments in unchanged order to the module's companion method and returns its
   * result. checkNotNullFromProvides throws NullPointerException when that result is null, so
   * callers of get never receive null.
   */
  public static DefaultProvider provideProvider(MockConfiguration mockConfiguration,
      MockDelay mockDelay, MockState mockState, DelayConfig delayConfig,
      PlatformToolkit platformToolkit, ProviderOptions providerOptions, Profiler profiler,
      Executor backgroundWorkExecutor, BackendServiceContext httpServiceWrapper,
      FeatureToggleManager featureToggleManager,
      TransactionComponent.Builder transactionComponentBuilder,
      AccessoryWorkflowProvider workflowFactory, MetricsSenderBoundary metricsSenderBoundary,
      VoidQueue voidQueue, MposDatabaseProvider databaseManager, OkHttpClient httpClient,
      AuthJwtBoundary authJwtBoudary, BackendOperationService backendOperationService) {
    return Preconditions.checkNotNullFromProvides(DefaultProviderModule.Companion.provideProvider(mockConfiguration, mockDelay, mockState, delayConfig, platformToolkit, providerOptions, profiler, backgroundWorkExecutor, httpServiceWrapper, featureToggleManager, transactionComponentBuilder, workflowFactory, metricsSenderBoundary, voidQueue, databaseManager, httpClient, authJwtBoudary, backendOperationService));
  }
}
