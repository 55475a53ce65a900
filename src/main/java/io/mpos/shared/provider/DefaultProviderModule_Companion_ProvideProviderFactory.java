/*
 * Builds the DefaultProvider from sixteen resolved dependencies plus the HTTP client's Provider.
 * The constructor only stores the seventeen Providers, and no work happens until get() runs. get()
 * resolves the sixteen and forwards them, with the unresolved client Provider, to the static
 * provideProvider. That method passes everything in the same order to the module companion and
 * rejects a null result. The inputs cover mock settings, delay and feature-toggle configuration,
 * platform and HTTP services, transaction building, accessory workflows, metrics, a void queue, a
 * database provider and a JWT token repository.
 */
package io.mpos.shared.provider;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.core.common.obfuscated.AccessoryWorkflowFactory;
import io.mpos.core.common.obfuscated.ServiceWrapper;
import io.mpos.featuretoggles.FeatureToggleManager;
import io.mpos.mock.MockConfiguration;
import io.mpos.mock.MockDelay;
import io.mpos.mock.MockState;
import io.mpos.network.jwt.JwtTokenRepository;
import io.mpos.platform.PlatformToolkit;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.config.DelayConfig;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.metrics.MetricsSenderBoundary;
import io.mpos.shared.processors.sydatra.VoidQueue;
import io.mpos.shared.provider.di.component.TransactionComponent;

import java.util.concurrent.Executor;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

/**
 * This binding is recorded with ProviderScope and the Initial qualifier. An injection point only
 * receives it by asking for DefaultProvider with that qualifier.
 */
@ScopeMetadata("io.mpos.shared.provider.di.ProviderScope")
@QualifierMetadata("io.mpos.shared.provider.di.Initial")
@DaggerGenerated
public final class DefaultProviderModule_Companion_ProvideProviderFactory implements Factory<DefaultProvider> {
  /**
   * Each field holds one constructor argument, one to one. Field order has no effect, but the
   * argument order in get() and create() must match provideProvider's parameter order, because
   * several parameters would otherwise be passed in the wrong slots.
   */
  private final Provider<MockConfiguration> mockConfigurationProvider;

  private final Provider<MockDelay> mockDelayProvider;

  private final Provider<MockState> mockStateProvider;

  private final Provider<DelayConfig> delayConfigProvider;

  private final Provider<PlatformToolkit> platformToolkitProvider;

  private final Provider<ProviderOptions> providerOptionsProvider;

  private final Provider<Profiler> profilerProvider;

  /**
   * The executor is resolved on each get() and handed on as is. The threads that run background
   * work depend on whatever Executor is bound.
   */
  private final Provider<Executor> backgroundWorkExecutorProvider;

  private final Provider<ServiceWrapper> httpServiceWrapperProvider;

  private final Provider<FeatureToggleManager> featureToggleManagerProvider;

  /**
   * A builder is passed instead of a built TransactionComponent, so any component building happens
   * inside the module or DefaultProvider, not in this factory.
   */
  private final Provider<TransactionComponent.Builder> transactionComponentBuilderProvider;

  private final Provider<AccessoryWorkflowFactory> workflowFactoryProvider;

  private final Provider<MetricsSenderBoundary> metricsSenderBoundaryProvider;

  private final Provider<VoidQueue> voidQueueProvider;

  private final Provider<MposDatabaseProvider> databaseManagerProvider;

  private final Provider<JwtTokenRepository> tokenRepositoryProvider;

  /**
   * This is the only dependency never resolved here. The module receives the Provider itself and
   * decides when, or whether, to call get() on it.
   */
  private final Provider<OkHttpClient> httpClientProvider;

  /**
   * Only stores references and resolves nothing, so constructing this factory triggers no work in
   * any dependency.
   */
  public DefaultProviderModule_Companion_ProvideProviderFactory(
      Provider<MockConfiguration> mockConfigurationProvider,
      Provider<MockDelay> mockDelayProvider, Provider<MockState> mockStateProvider,
      Provider<DelayConfig> delayConfigProvider,
      Provider<PlatformToolkit> platformToolkitProvider,
      Provider<ProviderOptions> providerOptionsProvider, Provider<Profiler> profilerProvider,
      Provider<Executor> backgroundWorkExecutorProvider,
      Provider<ServiceWrapper> httpServiceWrapperProvider,
      Provider<FeatureToggleManager> featureToggleManagerProvider,
      Provider<TransactionComponent.Builder> transactionComponentBuilderProvider,
      Provider<AccessoryWorkflowFactory> workflowFactoryProvider,
      Provider<MetricsSenderBoundary> metricsSenderBoundaryProvider,
      Provider<VoidQueue> voidQueueProvider, Provider<MposDatabaseProvider> databaseManagerProvider,
      Provider<JwtTokenRepository> tokenRepositoryProvider,
      Provider<OkHttpClient> httpClientProvider) {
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
    this.tokenRepositoryProvider = tokenRepositoryProvider;
    this.httpClientProvider = httpClientProvider;
  }

  @Override
  public DefaultProvider get() {
    // Java evaluates arguments left to right, so the mock configuration is resolved first and the
    // token repository last; the HTTP client's provider is passed on unresolved. If any get()
    // throws, the later providers are never asked and no DefaultProvider is built. All sixteen are
    // resolved again on every call.
    return provideProvider(mockConfigurationProvider.get(), mockDelayProvider.get(), mockStateProvider.get(), delayConfigProvider.get(), platformToolkitProvider.get(), providerOptionsProvider.get(), profilerProvider.get(), backgroundWorkExecutorProvider.get(), httpServiceWrapperProvider.get(), featureToggleManagerProvider.get(), transactionComponentBuilderProvider.get(), workflowFactoryProvider.get(), metricsSenderBoundaryProvider.get(), voidQueueProvider.get(), databaseManagerProvider.get(), tokenRepositoryProvider.get(), httpClientProvider);
  }

  /**
   * Static entry point with the same parameter list as the constructor. It simply forwards all
   * seventeen Providers in the same order.
   */
  public static DefaultProviderModule_Companion_ProvideProviderFactory create(
      Provider<MockConfiguration> mockConfigurationProvider,
      Provider<MockDelay> mockDelayProvider, Provider<MockState> mockStateProvider,
      Provider<DelayConfig> delayConfigProvider,
      Provider<PlatformToolkit> platformToolkitProvider,
      Provider<ProviderOptions> providerOptionsProvider, Provider<Profiler> profilerProvider,
      Provider<Executor> backgroundWorkExecutorProvider,
      Provider<ServiceWrapper> httpServiceWrapperProvider,
      Provider<FeatureToggleManager> featureToggleManagerProvider,
      Provider<TransactionComponent.Builder> transactionComponentBuilderProvider,
      Provider<AccessoryWorkflowFactory> workflowFactoryProvider,
      Provider<MetricsSenderBoundary> metricsSenderBoundaryProvider,
      Provider<VoidQueue> voidQueueProvider, Provider<MposDatabaseProvider> databaseManagerProvider,
      Provider<JwtTokenRepository> tokenRepositoryProvider,
      Provider<OkHttpClient> httpClientProvider) {
    return new DefaultProviderModule_Companion_ProvideProviderFactory(mockConfigurationProvider, mockDelayProvider, mockStateProvider, delayConfigProvider, platformToolkitProvider, providerOptionsProvider, profilerProvider, backgroundWorkExecutorProvider, httpServiceWrapperProvider, featureToggleManagerProvider, transactionComponentBuilderProvider, workflowFactoryProvider, metricsSenderBoundaryProvider, voidQueueProvider, databaseManagerProvider, tokenRepositoryProvider, httpClientProvider);
  }

  /**
   * Callers that already hold the first sixteen instances and the client provider can use this
   * directly and skip the Provider layer and get().
   */
  public static DefaultProvider provideProvider(MockConfiguration mockConfiguration,
      MockDelay mockDelay, MockState mockState, DelayConfig delayConfig,
      PlatformToolkit platformToolkit, ProviderOptions providerOptions, Profiler profiler,
      Executor backgroundWorkExecutor, ServiceWrapper httpServiceWrapper,
      FeatureToggleManager featureToggleManager,
      TransactionComponent.Builder transactionComponentBuilder,
      AccessoryWorkflowFactory workflowFactory, MetricsSenderBoundary metricsSenderBoundary,
      VoidQueue voidQueue, MposDatabaseProvider databaseManager, JwtTokenRepository tokenRepository,
      Provider<OkHttpClient> httpClient) {
    // A NullPointerException is thrown if the companion returns null, so a DefaultProvider handed
    // out here is never null.
    return Preconditions.checkNotNullFromProvides(DefaultProviderModule.Companion.provideProvider(mockConfiguration, mockDelay, mockState, delayConfig, platformToolkit, providerOptions, profiler, backgroundWorkExecutor, httpServiceWrapper, featureToggleManager, transactionComponentBuilder, workflowFactory, metricsSenderBoundary, voidQueue, databaseManager, tokenRepository, httpClient));
  }
}
