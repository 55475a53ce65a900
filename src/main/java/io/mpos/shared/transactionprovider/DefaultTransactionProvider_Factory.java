/*
 * Dagger factory that builds DefaultTransactionProvider through its injected constructor. It holds
 * one javax.inject Provider for each of the six constructor arguments. Each get() call pulls a
 * value from every Provider and passes them to newInstance. The static create and newInstance
 * helpers let generated component code build the factory or the provider without calling the
 * constructors itself.
 */
package io.mpos.shared.transactionprovider;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.core.common.obfuscated.AccessoryUpdateTracker;
import io.mpos.platform.MainScopeProvider;
import io.mpos.shared.TransactionPlugin;
import io.mpos.shared.config.DelayConfig;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.provider.DefaultProvider;

import javax.inject.Provider;

/**
 * The scope metadata names ProviderScope, matching the annotation on DefaultTransactionProvider.
 */
@ScopeMetadata("io.mpos.shared.provider.di.ProviderScope")
@QualifierMetadata
@DaggerGenerated
public final class DefaultTransactionProvider_Factory implements Factory<DefaultTransactionProvider> {
  private final Provider<DefaultProvider> providerProvider;

  private final Provider<DelayConfig> delayConfigProvider;

  private final Provider<Profiler> profilerProvider;

  private final Provider<TransactionPlugin> transactionPluginProvider;

  private final Provider<AccessoryUpdateTracker> accessoryUpdateTrackerPluginProvider;

  private final Provider<MainScopeProvider> mainScopeProvider;

  public DefaultTransactionProvider_Factory(Provider<DefaultProvider> providerProvider,
      Provider<DelayConfig> delayConfigProvider, Provider<Profiler> profilerProvider,
      Provider<TransactionPlugin> transactionPluginProvider,
      Provider<AccessoryUpdateTracker> accessoryUpdateTrackerPluginProvider,
      Provider<MainScopeProvider> mainScopeProvider) {
    this.providerProvider = providerProvider;
    this.delayConfigProvider = delayConfigProvider;
    this.profilerProvider = profilerProvider;
    this.transactionPluginProvider = transactionPluginProvider;
    this.accessoryUpdateTrackerPluginProvider = accessoryUpdateTrackerPluginProvider;
    this.mainScopeProvider = mainScopeProvider;
  }

  @Override
  public DefaultTransactionProvider get() {
    // Each get() resolves all six dependencies again and constructs a new provider; reuse within
    // the scope is left to the caller of this factory.
    return newInstance(providerProvider.get(), delayConfigProvider.get(), profilerProvider.get(), transactionPluginProvider.get(), accessoryUpdateTrackerPluginProvider.get(), mainScopeProvider.get());
  }

  /**
   * Stores the six Providers without resolving any of them; resolution only happens in get().
   */
  public static DefaultTransactionProvider_Factory create(
      Provider<DefaultProvider> providerProvider, Provider<DelayConfig> delayConfigProvider,
      Provider<Profiler> profilerProvider, Provider<TransactionPlugin> transactionPluginProvider,
      Provider<AccessoryUpdateTracker> accessoryUpdateTrackerPluginProvider,
      Provider<MainScopeProvider> mainScopeProvider) {
    return new DefaultTransactionProvider_Factory(providerProvider, delayConfigProvider, profilerProvider, transactionPluginProvider, accessoryUpdateTrackerPluginProvider, mainScopeProvider);
  }

  /**
   * Passes the arguments straight to the injected constructor in the same order.
   */
  public static DefaultTransactionProvider newInstance(DefaultProvider provider,
      DelayConfig delayConfig, Profiler profiler, TransactionPlugin transactionPlugin,
      AccessoryUpdateTracker accessoryUpdateTrackerPlugin, MainScopeProvider mainScopeProvider) {
    return new DefaultTransactionProvider(provider, delayConfig, profiler, transactionPlugin, accessoryUpdateTrackerPlugin, mainScopeProvider);
  }
}
