/*
 * Builds a PeriodicalUpdateRunner by pulling a DefaultProvider, an ExecutorConfig, an
 * AccessoryUpdateTracker and a TransactionPlugin from their providers and passing them to
 * PeriodicalUpdateRunnerModule. The providers are stored at construction and resolved only when
 * get() runs, so the dependencies are looked up lazily, once per request. The binding carries the
 * Initial qualifier and no scope, and the result is checked for null before it is returned.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.core.common.obfuscated.AccessoryUpdateTracker;
import io.mpos.shared.TransactionPlugin;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.updatecheck.ExecutorConfig;
import io.mpos.shared.updatecheck.PeriodicalUpdateRunner;

import javax.inject.Provider;

/**
 * No scope is recorded, so nothing here keeps the runner between calls. Each get() asks the module
 * for a new runner unless the caller caches it.
 */
@ScopeMetadata
@QualifierMetadata("io.mpos.shared.provider.di.Initial")
@DaggerGenerated
public final class PeriodicalUpdateRunnerModule_PeriodicalUpdateRunner$mpos_coreFactory implements Factory<PeriodicalUpdateRunner> {
  private final PeriodicalUpdateRunnerModule module;

  private final Provider<DefaultProvider> defaultProvider;

  private final Provider<ExecutorConfig> executorConfigProvider;

  private final Provider<AccessoryUpdateTracker> accessoryUpdateTrackerPluginProvider;

  private final Provider<TransactionPlugin> transactionPluginProvider;

  public PeriodicalUpdateRunnerModule_PeriodicalUpdateRunner$mpos_coreFactory(
      PeriodicalUpdateRunnerModule module, Provider<DefaultProvider> defaultProvider,
      Provider<ExecutorConfig> executorConfigProvider,
      Provider<AccessoryUpdateTracker> accessoryUpdateTrackerPluginProvider,
      Provider<TransactionPlugin> transactionPluginProvider) {
    this.module = module;
    this.defaultProvider = defaultProvider;
    this.executorConfigProvider = executorConfigProvider;
    this.accessoryUpdateTrackerPluginProvider = accessoryUpdateTrackerPluginProvider;
    this.transactionPluginProvider = transactionPluginProvider;
  }

  @Override
  public PeriodicalUpdateRunner get() {
    // The four providers are resolved left to right on every call. If any of them throws, the
    // module method is never reached.
    return periodicalUpdateRunner$mpos_core(module, defaultProvider.get(), executorConfigProvider.get(), accessoryUpdateTrackerPluginProvider.get(), transactionPluginProvider.get());
  }

  public static PeriodicalUpdateRunnerModule_PeriodicalUpdateRunner$mpos_coreFactory create(
      PeriodicalUpdateRunnerModule module, Provider<DefaultProvider> defaultProvider,
      Provider<ExecutorConfig> executorConfigProvider,
      Provider<AccessoryUpdateTracker> accessoryUpdateTrackerPluginProvider,
      Provider<TransactionPlugin> transactionPluginProvider) {
    return new PeriodicalUpdateRunnerModule_PeriodicalUpdateRunner$mpos_coreFactory(module, defaultProvider, executorConfigProvider, accessoryUpdateTrackerPluginProvider, transactionPluginProvider);
  }

  public static PeriodicalUpdateRunner periodicalUpdateRunner$mpos_core(
      PeriodicalUpdateRunnerModule instance, DefaultProvider defaultProvider,
      ExecutorConfig executorConfig, AccessoryUpdateTracker accessoryUpdateTrackerPlugin,
      TransactionPlugin transactionPlugin) {
    // Rejects a null runner from the module with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.periodicalUpdateRunner$mpos_core(defaultProvider, executorConfig, accessoryUpdateTrackerPlugin, transactionPlugin));
  }
}
