/*
 * Supplies EbtWorkflow instances to Dagger as a Factory. It holds a Provider for each of the
 * workflow's eight constructor arguments. Every get or createInstance pulls a value from each
 * provider and calls newInstance, which invokes the EbtWorkflow constructor. Unlike
 * PaymentFlowFactory, it needs no call-time argument and has a single PaymentTextDisplayer
 * provider.
 */
package io.mpos.core.common.obfuscated;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.shared.helper.Profiler;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.DefaultTransaction;

import java.util.Locale;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class TransactionFlowFactory implements Factory<EbtWorkflow> {
  private final Provider<TransactionProcessor> transactionProcessorProvider;

  private final Provider<Configuration> configurationProvider;

  private final Provider<Locale> localeProvider;

  private final Provider<DefaultTransaction> transaction;

  private final Provider<PaymentWorkflowFactory> paymentWorkflowFactoryProvider;

  private final Provider<PaymentTextDisplayer> paymentTextDisplayerProvider;

  private final Provider<Profiler> profiler;

  private final Provider<CompletionNotifier> completionNotifierProvider;

  /**
   * The constructor, create and newInstance take profiler before the text displayer, the reverse
   * of the field order; keep that order, since it is the order the EbtWorkflow constructor
   * expects.
   */
  private TransactionFlowFactory(Provider<TransactionProcessor> transactionProcessorProvider, Provider<Configuration> configurationProvider, Provider<Locale> localeProvider, Provider<DefaultTransaction> transaction, Provider<PaymentWorkflowFactory> paymentWorkflowFactoryProvider, Provider<Profiler> profiler, Provider<PaymentTextDisplayer> paymentTextDisplayerProvider, Provider<CompletionNotifier> completionNotifierProvider) {
    this.transactionProcessorProvider = transactionProcessorProvider;
    this.configurationProvider = configurationProvider;
    this.localeProvider = localeProvider;
    this.transaction = transaction;
    this.paymentWorkflowFactoryProvider = paymentWorkflowFactoryProvider;
    this.profiler = profiler;
    this.paymentTextDisplayerProvider = paymentTextDisplayerProvider;
    this.completionNotifierProvider = completionNotifierProvider;
  }

  /**
   * Builds a new EbtWorkflow on each call; whether its dependencies are shared depends on the
   * providers.
   */
  public EbtWorkflow createInstance() {
    return newInstance(transactionProcessorProvider.get(), configurationProvider.get(), localeProvider.get(), transaction.get(), paymentWorkflowFactoryProvider.get(), profiler.get(), paymentTextDisplayerProvider.get(), completionNotifierProvider.get());
  }

  /**
   * Static entry point that only stores the providers; no values are pulled until createInstance
   * or get.
   */
  public static TransactionFlowFactory create(Provider<TransactionProcessor> transactionProcessorProvider, Provider<Configuration> configurationProvider, Provider<Locale> localeProvider, Provider<DefaultTransaction> transaction, Provider<PaymentWorkflowFactory> paymentWorkflowFactoryProvider, Provider<Profiler> profiler, Provider<PaymentTextDisplayer> paymentTextDisplayerProvider, Provider<CompletionNotifier> completionNotifierProvider) {

    return new TransactionFlowFactory(transactionProcessorProvider, configurationProvider, localeProvider, transaction, paymentWorkflowFactoryProvider, profiler, paymentTextDisplayerProvider, completionNotifierProvider);
  }

  /**
   * Despite their names, these parameters are plain values, so this can be used directly without
   * providers.
   */
  public static EbtWorkflow newInstance(TransactionProcessor transactionProcessorProvider, Configuration configurationProvider, Locale locale, DefaultTransaction transaction, PaymentWorkflowFactory paymentWorkflowFactory, Profiler profiler, PaymentTextDisplayer paymentTextDisplayerProvider, CompletionNotifier completionNotifierProvider) {
    return new EbtWorkflow(transactionProcessorProvider, configurationProvider, locale, transaction, paymentWorkflowFactory, profiler, paymentTextDisplayerProvider, completionNotifierProvider);
  }

  /**
   * Fulfils Dagger's Factory contract by delegating, so both entry points build the workflow the
   * same way.
   */
  @Override
  public EbtWorkflow get() {
    return createInstance();
  }
}
