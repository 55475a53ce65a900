/*
 * Creates DefaultProvider objects for Dagger from seventeen stored providers. create or the
 * constructor captures the providers without resolving them. Each get() then resolves sixteen of
 * them left to right, passes the OkHttpClient provider through untouched, and hands everything to
 * newInstance, which calls the DefaultProvider constructor. The factory keeps no instance it has
 * built, so every get() call produces a new DefaultProvider.
 */
package io.mpos.shared.provider;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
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
 * The scope and qualifier named in these annotations are metadata that Dagger reads; no code in
 * this class acts on them at runtime.
 */
@ScopeMetadata("io.mpos.shared.provider.di.ProviderScope")
@QualifierMetadata("io.mpos.shared.provider.di.Initial")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DefaultProvider_Factory implements Factory<DefaultProvider> {
  // Every field holds a provider rather than a value, so nothing is created until get() runs. The
  // fields follow the order of the constructor parameters, which is also the order in which the
  // values are resolved.
  private final Provider<MockConfiguration> mockConfigurationProvider;

  private final Provider<MockDelay> mockDelayProvider;

  private final Provider<MockState> mockStateProvider;

  private final Provider<DelayConfig> delayConfigProvider;

  private final Provider<PlatformToolkit> platformToolkitProvider;

  private final Provider<ProviderOptions> providerOptionsProvider;

  private final Provider<Profiler> profilerProvider;

  private final Provider<Executor> backgroundWorkExecutorProvider;

  private final Provider<ServiceWrapper> httpServiceWrapperProvider;

  private final Provider<FeatureToggleManager> featureToggleManagerProvider;

  // This is resolved once per get(), so each DefaultProvider is handed whatever builder this
  // provider returns at that moment, not a component that is already built.
  private final Provider<TransactionComponent.Builder> transactionComponentBuilderProvider;

  private final Provider<AccessoryWorkflowFactory> workflowFactoryProvider;

  private final Provider<MetricsSenderBoundary> metricsSenderBoundaryProvider;

  private final Provider<VoidQueue> voidQueueProvider;

  private final Provider<MposDatabaseProvider> databaseManagerProvider;

  private final Provider<JwtTokenRepository> tokenRepositoryProvider;

  // Unlike the others, this provider is never called here. DefaultProvider receives the provider
  // itself, so building a DefaultProvider creates no OkHttpClient, and the choice of when to call
  // get() on it rests with DefaultProvider.
  private final Provider<OkHttpClient> httpClientProvider;

  // Stores the providers without calling them or checking them for null. A null among the first
  // sixteen only surfaces as a NullPointerException in get(), while a null HTTP-client provider is
  // passed on to DefaultProvider as it is.
  public DefaultProvider_Factory(Provider<MockConfiguration> mockConfigurationProvider,
      Provider<MockDelay> mockDelayProvider, Provider<MockState> mockStateProvider,
      Provider<DelayConfig> delayConfigProvider, Provider<PlatformToolkit> platformToolkitProvider,
      Provider<ProviderOptions> providerOptionsProvider, Provider<Profiler> profilerProvider,
      Provider<Executor> backgroundWorkExecutorProvider,
      Provider<ServiceWrapper> httpServiceWrapperProvider,
      Provider<FeatureToggleManager> featureToggleManagerProvider,
      Provider<TransactionComponent.Builder> transactionComponentBuilderProvider,
      Provider<AccessoryWorkflowFactory> workflowFactoryProvider,
      Provider<MetricsSenderBoundary> metricsSenderBoundaryProvider,
      Provider<VoidQueue> voidQueueProvider,
      Provider<MposDatabaseProvider> databaseManagerProvider,
      Provider<JwtTokenRepository> tokenRepositoryProvider,
      Provider<OkHttpClient> httpClientProvider) {
    // These are plain assignments in parameter order. Swapping two of them would not compile,
    // because each field's Provider type matches only its own parameter.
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

  // Resolves every provider but the HTTP client's, which is passed on as it is, in
  // constructor-argument order on each call. Each provider.get() may create a fresh object of its
  // own, so two get() calls can yield providers that share nothing.
  // All seventeen parameter types are distinct, so a swapped argument fails to compile instead of
  // wiring the wrong dependency.
  @Override
  public DefaultProvider get() {
    // Java evaluates the arguments left to right, so if one get() throws, the values already
    // resolved are dropped and no DefaultProvider is built. For example, a failing
    // databaseManagerProvider leaves everything from mockConfiguration through voidQueue resolved
    // but unused.
    return newInstance(mockConfigurationProvider.get(), mockDelayProvider.get(), mockStateProvider.get(), delayConfigProvider.get(), platformToolkitProvider.get(), providerOptionsProvider.get(), profilerProvider.get(), backgroundWorkExecutorProvider.get(), httpServiceWrapperProvider.get(), featureToggleManagerProvider.get(), transactionComponentBuilderProvider.get(), workflowFactoryProvider.get(), metricsSenderBoundaryProvider.get(), voidQueueProvider.get(), databaseManagerProvider.get(), tokenRepositoryProvider.get(), httpClientProvider);
  }

  // Forwards to the constructor in the same argument order and does nothing else. Two calls with
  // the same providers yield two distinct factories that share those providers, so any caching
  // inside a provider is shared too.
  public static DefaultProvider_Factory create(Provider<MockConfiguration> mockConfigurationProvider,
      Provider<MockDelay> mockDelayProvider, Provider<MockState> mockStateProvider,
      Provider<DelayConfig> delayConfigProvider, Provider<PlatformToolkit> platformToolkitProvider,
      Provider<ProviderOptions> providerOptionsProvider, Provider<Profiler> profilerProvider,
      Provider<Executor> backgroundWorkExecutorProvider,
      Provider<ServiceWrapper> httpServiceWrapperProvider,
      Provider<FeatureToggleManager> featureToggleManagerProvider,
      Provider<TransactionComponent.Builder> transactionComponentBuilderProvider,
      Provider<AccessoryWorkflowFactory> workflowFactoryProvider,
      Provider<MetricsSenderBoundary> metricsSenderBoundaryProvider,
      Provider<VoidQueue> voidQueueProvider,
      Provider<MposDatabaseProvider> databaseManagerProvider,
      Provider<JwtTokenRepository> tokenRepositoryProvider,
      Provider<OkHttpClient> httpClientProvider) {
    return new DefaultProvider_Factory(mockConfigurationProvider, mockDelayProvider, mockStateProvider, delayConfigProvider, platformToolkitProvider, providerOptionsProvider, profilerProvider, backgroundWorkExecutorProvider, httpServiceWrapperProvider, featureToggleManagerProvider, transactionComponentBuilderProvider, workflowFactoryProvider, metricsSenderBoundaryProvider, voidQueueProvider, databaseManagerProvider, tokenRepositoryProvider, httpClientProvider);
  }

  // Builds a DefaultProvider from already-resolved values (the client from its provider). The
  // arguments are passed straight to the constructor in the same order. Any change to that
  // constructor's parameters must be mirrored here, in get(), in create, in the constructor of
  // this factory and in the fields.
  public static DefaultProvider newInstance(MockConfiguration mockConfiguration,
      MockDelay mockDelay, MockState mockState, DelayConfig delayConfig,
      PlatformToolkit platformToolkit, ProviderOptions providerOptions, Profiler profiler,
      Executor backgroundWorkExecutor, ServiceWrapper httpServiceWrapper,
      FeatureToggleManager featureToggleManager,
      TransactionComponent.Builder transactionComponentBuilder, AccessoryWorkflowFactory workflowFactory,
      MetricsSenderBoundary metricsSenderBoundary, VoidQueue voidQueue,
      MposDatabaseProvider databaseManager, JwtTokenRepository tokenRepository,
      Provider<OkHttpClient> httpClient) {
    // No argument is checked here; nulls and the unresolved client provider reach the
    // DefaultProvider constructor exactly as given.
    return new DefaultProvider(mockConfiguration, mockDelay, mockState, delayConfig, platformToolkit, providerOptions, profiler, backgroundWorkExecutor, httpServiceWrapper, featureToggleManager, transactionComponentBuilder, workflowFactory, metricsSenderBoundary, voidQueue, databaseManager, tokenRepository, httpClient);
  }
}
