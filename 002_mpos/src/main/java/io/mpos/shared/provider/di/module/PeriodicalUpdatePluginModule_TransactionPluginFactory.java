/*
 * Supplies a TransactionPlugin by delegating to PeriodicalUpdatePluginModule.transactionPlugin. It
 * is the second plugin, next to the accessory update tracker, consumed by the
 * PeriodicalUpdateRunner factory.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.shared.TransactionPlugin;

/**
 * Declared Singleton in metadata only. get() calls into the module every time and stores nothing.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class PeriodicalUpdatePluginModule_TransactionPluginFactory implements Factory<TransactionPlugin> {
  private final PeriodicalUpdatePluginModule module;

  private PeriodicalUpdatePluginModule_TransactionPluginFactory(PeriodicalUpdatePluginModule module) {
    this.module = module;
  }

  @Override
  public TransactionPlugin get() {
    return transactionPlugin(module);
  }

  public static PeriodicalUpdatePluginModule_TransactionPluginFactory create(
      PeriodicalUpdatePluginModule module) {
    return new PeriodicalUpdatePluginModule_TransactionPluginFactory(module);
  }

  public static TransactionPlugin transactionPlugin(PeriodicalUpdatePluginModule instance) {
    // A null result from transactionPlugin is rejected with a NullPointerException rather than
    // returned.
    return Preconditions.checkNotNullFromProvides(instance.transactionPlugin());
  }
}
