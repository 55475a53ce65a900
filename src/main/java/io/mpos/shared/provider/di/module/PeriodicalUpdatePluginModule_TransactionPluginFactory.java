/*
 * Supplies the TransactionPlugin binding from PeriodicalUpdatePluginModule.transactionPlugin() and
 * fails on a null result.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.shared.TransactionPlugin;

/**
 * Singleton scope appears only as metadata. Every get() call invokes the module method again, and
 * nothing is cached inside this class.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class PeriodicalUpdatePluginModule_TransactionPluginFactory implements Factory<TransactionPlugin> {
  private final PeriodicalUpdatePluginModule module;

  public PeriodicalUpdatePluginModule_TransactionPluginFactory(
      PeriodicalUpdatePluginModule module) {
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
    // A null return from the module raises a NullPointerException here instead of being handed to
    // dependents.
    return Preconditions.checkNotNullFromProvides(instance.transactionPlugin());
  }
}
