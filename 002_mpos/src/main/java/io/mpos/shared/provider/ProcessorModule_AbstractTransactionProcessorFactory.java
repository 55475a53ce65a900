/*
 * A Dagger Factory that builds a TransactionProcessor by passing a DefaultProvider and a
 * DefaultTransaction to ProcessorModule.abstractTransactionProcessor. get() is the instance path
 * and reads both Providers first; the static abstractTransactionProcessor method takes the objects
 * directly. Both paths pass the result through Preconditions.checkNotNullFromProvides, which
 * rejects a null result.
 */
package io.mpos.shared.provider;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.transactions.DefaultTransaction;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ProcessorModule_AbstractTransactionProcessorFactory implements Factory<TransactionProcessor> {
  private final ProcessorModule module;

  private final Provider<DefaultProvider> defaultProvider;

  private final Provider<DefaultTransaction> transactionProvider;

  // Private, so instances come only from create.
  private ProcessorModule_AbstractTransactionProcessorFactory(ProcessorModule module,
      Provider<DefaultProvider> defaultProvider,
      Provider<DefaultTransaction> transactionProvider) {
    this.module = module;
    this.defaultProvider = defaultProvider;
    this.transactionProvider = transactionProvider;
  }

  @Override
  public TransactionProcessor get() {
    // Calls get() on both providers each time, so every processor is built from whatever those
    // providers return at that moment.
    return abstractTransactionProcessor(module, defaultProvider.get(), transactionProvider.get());
  }

  public static ProcessorModule_AbstractTransactionProcessorFactory create(ProcessorModule module,
      Provider<DefaultProvider> defaultProvider,
      Provider<DefaultTransaction> transactionProvider) {
    return new ProcessorModule_AbstractTransactionProcessorFactory(module, defaultProvider, transactionProvider);
  }

  public static TransactionProcessor abstractTransactionProcessor(ProcessorModule instance,
      DefaultProvider defaultProvider, DefaultTransaction transaction) {
    return Preconditions.checkNotNullFromProvides(instance.abstractTransactionProcessor(defaultProvider, transaction));
  }
}
