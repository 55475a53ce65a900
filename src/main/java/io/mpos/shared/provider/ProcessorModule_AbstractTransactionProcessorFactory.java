/*
 * Dagger factory for a TransactionProcessor that calls abstractTransactionProcessor on a held
 * ProcessorModule, passing a DefaultProvider and a DefaultTransaction taken from two injected
 * providers. get() resolves both on each call, so the transaction provider's own scoping decides
 * whether processors share a transaction.
 */
package io.mpos.shared.provider;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.transactions.DefaultTransaction;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class ProcessorModule_AbstractTransactionProcessorFactory implements Factory<TransactionProcessor> {
  /**
   * The factory holds the module instance rather than a provider because the provides method is an
   * instance method, not a static one.
   */
  private final ProcessorModule module;

  private final Provider<DefaultProvider> defaultProvider;

  private final Provider<DefaultTransaction> transactionProvider;

  public ProcessorModule_AbstractTransactionProcessorFactory(ProcessorModule module,
      Provider<DefaultProvider> defaultProvider, Provider<DefaultTransaction> transactionProvider) {
    this.module = module;
    this.defaultProvider = defaultProvider;
    this.transactionProvider = transactionProvider;
  }

  @Override
  public TransactionProcessor get() {
    return abstractTransactionProcessor(module, defaultProvider.get(), transactionProvider.get());
  }

  public static ProcessorModule_AbstractTransactionProcessorFactory create(ProcessorModule module,
      Provider<DefaultProvider> defaultProvider, Provider<DefaultTransaction> transactionProvider) {
    return new ProcessorModule_AbstractTransactionProcessorFactory(module, defaultProvider, transactionProvider);
  }

  public static TransactionProcessor abstractTransactionProcessor(ProcessorModule instance,
      DefaultProvider defaultProvider, DefaultTransaction transaction) {
    // checkNotNullFromProvides turns a null returned by the module into a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.abstractTransactionProcessor(defaultProvider, transaction));
  }
}
