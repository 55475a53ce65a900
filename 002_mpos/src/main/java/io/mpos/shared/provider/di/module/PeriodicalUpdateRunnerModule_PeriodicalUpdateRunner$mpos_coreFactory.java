/*
 * Assembles a PeriodicalUpdateRunner from four inputs, each held as a provider: a DefaultProvider,
 * an ExecutorConfig, an AccessoryUpdateTracker and a TransactionPlugin. They are resolved only
 * when get() runs and are then passed, in that order, to
 * PeriodicalUpdateRunnerModule.periodicalUpdateRunner$mpos_core. The tracker and the transaction
 * plugin have the same types as the two PeriodicalUpdatePluginModule factories in this package
 * supply. Unlike most factories here, the binding carries a qualifier instead of a scope.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.core.common.obfuscated.AccessoryUpdateTracker;
import io.mpos.shared.TransactionPlugin;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.updatecheck.ExecutorConfig;
import io.mpos.shared.updatecheck.PeriodicalUpdateRunner;

/**
 * An empty ScopeMetadata means the binding is unscoped, so every get() can yield a new runner. The
 * Initial qualifier sets this PeriodicalUpdateRunner apart from any unqualified binding of the
 * same type.
 */
@ScopeMetadata
@QualifierMetadata("io.mpos.shared.provider.di.Initial")
@DaggerGenerated
public final class PeriodicalUpdateRunnerModule_PeriodicalUpdateRunner$mpos_coreFactory implements Factory<PeriodicalUpdateRunner> {
  private final PeriodicalUpdateRunnerModule module;

  /**
   * Provides the DefaultProvider passed as the runner's first argument.
   */
  private final Provider<DefaultProvider> defaultProvider;

  private final Provider<ExecutorConfig> executorConfigProvider;

  /**
   * Holds the tracker provider. Its get() is called only when a runner is built, not at
   * construction.
   */
  private final Provider<AccessoryUpdateTracker> accessoryUpdateTrackerPluginProvider;

  private final Provider<TransactionPlugin> transactionPluginProvider;

  private PeriodicalUpdateRunnerModule_PeriodicalUpdateRunner$mpos_coreFactory(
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
    // Arguments resolve left to right: DefaultProvider, ExecutorConfig, tracker, then plugin. A
    // provider that throws stops the build before any later provider is asked.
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
    // The static variant takes already-resolved values. A null runner from the module becomes a
    // NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.periodicalUpdateRunner$mpos_core(defaultProvider, executorConfig, accessoryUpdateTrackerPlugin, transactionPlugin));
  }
}
