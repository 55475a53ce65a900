/*
 * Dagger factory that builds GiftCardTransactionWorkflow instances from nine providers, one for
 * each constructor dependency. The factory holds the providers unresolved. On each get it asks
 * every provider for a value and passes all nine to newInstance. create is a static way to build
 * the factory itself, and newInstance builds a workflow directly from values already obtained.
 * Dependencies are therefore resolved when a workflow is requested, not when the factory is made.
 */
package io.mpos.core.common.obfuscated;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.shared.config.DelayConfig;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.DefaultTransaction;

import java.util.Locale;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class GiftCardTransactionWorkflowFactory implements Factory<GiftCardTransactionWorkflow> {
  // Providers are queried again on every get call, so a provider that returns fresh objects yields
  // a workflow with fresh dependencies.
  private final Provider<TransactionProcessor> transactionProcessorProvider;

  private final Provider<Configuration> configurationProvider;

  private final Provider<Locale> localeProvider;

  private final Provider<DefaultTransaction> transactionProvider;

  private final Provider<ProcessingWorkflowFactory> fragmentFactoryProvider;

  private final Provider<Profiler> profilerProvider;

  // Supplies the PaymentAccessoryDisplayer, the seventh constructor argument.
  private final Provider<PaymentAccessoryDisplayer> stateHandlerProvider;

  private final Provider<PaymentDisplayModule> paymentTextDisplayerProvider;

  private final Provider<DelayConfig> delayConfigProvider;

  public GiftCardTransactionWorkflowFactory(
      Provider<TransactionProcessor> transactionProcessorProvider,
      Provider<Configuration> configurationProvider, Provider<Locale> localeProvider,
      Provider<DefaultTransaction> transactionProvider,
      Provider<ProcessingWorkflowFactory> fragmentFactoryProvider,
      Provider<Profiler> profilerProvider,
      Provider<PaymentAccessoryDisplayer> stateHandlerProvider,
      Provider<PaymentDisplayModule> paymentTextDisplayerProvider,
      Provider<DelayConfig> delayConfigProvider) {
    this.transactionProcessorProvider = transactionProcessorProvider;
    this.configurationProvider = configurationProvider;
    this.localeProvider = localeProvider;
    this.transactionProvider = transactionProvider;
    this.fragmentFactoryProvider = fragmentFactoryProvider;
    this.profilerProvider = profilerProvider;
    this.stateHandlerProvider = stateHandlerProvider;
    this.paymentTextDisplayerProvider = paymentTextDisplayerProvider;
    this.delayConfigProvider = delayConfigProvider;
  }

  // Builds a new workflow on each call; this factory caches no instance.
  @Override
  public GiftCardTransactionWorkflow get() {
    return newInstance(transactionProcessorProvider.get(), configurationProvider.get(), localeProvider.get(), transactionProvider.get(), fragmentFactoryProvider.get(), profilerProvider.get(), stateHandlerProvider.get(), paymentTextDisplayerProvider.get(), delayConfigProvider.get());
  }

  // Static equivalent of the constructor; the arguments are stored in the same order the workflow
  // constructor takes them.
  public static GiftCardTransactionWorkflowFactory create(
      Provider<TransactionProcessor> transactionProcessorProvider,
      Provider<Configuration> configurationProvider, Provider<Locale> localeProvider,
      Provider<DefaultTransaction> transactionProvider,
      Provider<ProcessingWorkflowFactory> fragmentFactoryProvider,
      Provider<Profiler> profilerProvider,
      Provider<PaymentAccessoryDisplayer> stateHandlerProvider,
      Provider<PaymentDisplayModule> paymentTextDisplayerProvider,
      Provider<DelayConfig> delayConfigProvider) {
    return new GiftCardTransactionWorkflowFactory(transactionProcessorProvider, configurationProvider, localeProvider, transactionProvider, fragmentFactoryProvider, profilerProvider, stateHandlerProvider, paymentTextDisplayerProvider, delayConfigProvider);
  }

  // Despite their names, these parameters take already resolved values, and they are forwarded in
  // exactly the order the workflow constructor declares.
  public static GiftCardTransactionWorkflow newInstance(TransactionProcessor transactionProcessor,
      Configuration configurationProvider, Locale localeProvider,
      DefaultTransaction transactionProvider, ProcessingWorkflowFactory fragmentFactoryProvider,
      Profiler profilerProvider, PaymentAccessoryDisplayer stateHandlerProvider,
      PaymentDisplayModule paymentTextDisplayerProvider, DelayConfig delayConfigProvider) {
    return new GiftCardTransactionWorkflow(transactionProcessor, configurationProvider, localeProvider, transactionProvider, fragmentFactoryProvider, profilerProvider, stateHandlerProvider, paymentTextDisplayerProvider, delayConfigProvider);
  }
}
