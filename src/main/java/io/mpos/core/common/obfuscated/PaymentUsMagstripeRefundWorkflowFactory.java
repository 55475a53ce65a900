/*
 * Builds PaymentUsMagstripeRefundWorkflow instances for Dagger from six providers, one per
 * constructor argument. get() fetches a value from each provider on every call and passes them, in
 * constructor order, to newInstance, which runs the constructor. create() wraps a set of providers
 * in a new factory.
 */
package io.mpos.core.common.obfuscated;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.shared.helper.Profiler;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.DefaultTransaction;

import java.util.Locale;

import javax.inject.Provider;

/**
 * Unlike the charge factory, it has no image helper or scheme resolver provider, matching the
 * refund constructor.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class PaymentUsMagstripeRefundWorkflowFactory implements Factory<PaymentUsMagstripeRefundWorkflow> {
  /**
   * The providers are kept unresolved until get() runs.
   */
  private final Provider<TransactionProcessor> transactionProcessorProvider;

  private final Provider<Configuration> configurationProvider;

  private final Provider<Locale> localeProvider;

  private final Provider<DefaultTransaction> transactionProvider;

  private final Provider<ProcessingWorkflowFactory> fragmentFactoryProvider;

  private final Provider<Profiler> profilerProvider;

  public PaymentUsMagstripeRefundWorkflowFactory(
      Provider<TransactionProcessor> transactionProcessorProvider,
      Provider<Configuration> configurationProvider,
      Provider<Locale> localeProvider,
      Provider<DefaultTransaction> transactionProvider,
      Provider<ProcessingWorkflowFactory> fragmentFactoryProvider,
      Provider<Profiler> profilerProvider) {
    this.transactionProcessorProvider = transactionProcessorProvider;
    this.configurationProvider = configurationProvider;
    this.localeProvider = localeProvider;
    this.transactionProvider = transactionProvider;
    this.fragmentFactoryProvider = fragmentFactoryProvider;
    this.profilerProvider = profilerProvider;
  }

  @Override
  public PaymentUsMagstripeRefundWorkflow get() {
    // Each call builds a new workflow, with arguments in constructor order: processor,
    // configuration, locale, transaction, fragment factory, profiler.
    return newInstance(transactionProcessorProvider.get(), configurationProvider.get(), localeProvider.get(), transactionProvider.get(), fragmentFactoryProvider.get(), profilerProvider.get());
  }

  public static PaymentUsMagstripeRefundWorkflowFactory create(
      Provider<TransactionProcessor> transactionProcessorProvider,
      Provider<Configuration> configurationProvider, Provider<Locale> localeProvider,
      Provider<DefaultTransaction> transactionProvider,
      Provider<ProcessingWorkflowFactory> fragmentFactoryProvider,
      Provider<Profiler> profilerProvider) {
    // Only stores the providers; nothing is resolved here.
    return new PaymentUsMagstripeRefundWorkflowFactory(transactionProcessorProvider, configurationProvider, localeProvider, transactionProvider, fragmentFactoryProvider, profilerProvider);
  }

  public static PaymentUsMagstripeRefundWorkflow newInstance(
      TransactionProcessor transactionProcessor, Configuration configuration, Locale locale,
      DefaultTransaction transaction, ProcessingWorkflowFactory fragmentFactory,
      Profiler profiler) {
    // Builds a workflow from values already resolved; get() delegates here.
    return new PaymentUsMagstripeRefundWorkflow(transactionProcessor, configuration, locale, transaction, fragmentFactory, profiler);
  }
}
