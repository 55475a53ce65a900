/*
 * Implements Dagger's Factory for PaymentMotoWorkflow. It holds one Provider per constructor
 * dependency and builds a new workflow from their current values on each get. Nothing is cached,
 * so two get calls give two distinct workflows.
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

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class PaymentMotoWorkflowFactory implements Factory<PaymentMotoWorkflow> {
  /**
   * Each Provider is stored as given and read only in get. The fields match, in order, the eight
   * arguments passed to the PaymentMotoWorkflow constructor.
   */
  private final Provider<TransactionProcessor> processorProvider;

  private final Provider<Configuration> configurationProvider;

  private final Provider<Locale> localeProvider;

  /**
   * Resolved on each get, so the workflow is bound to whatever transaction this provider returns
   * at that moment.
   */
  private final Provider<DefaultTransaction> transactionProvider;

  private final Provider<ProcessingWorkflowFactory> processingWorkflowFactoryProvider;

  private final Provider<Profiler> profilerProvider;

  private final Provider<PaymentAccessoryDisplayer> paymentAccessoryDisplayerProvider;

  private final Provider<PaymentDisplayModule> displayModuleProvider;

  public PaymentMotoWorkflowFactory(Provider<TransactionProcessor> processorProvider,
      Provider<Configuration> configurationProvider, Provider<Locale> localeProvider,
      Provider<DefaultTransaction> transactionProvider,
      Provider<ProcessingWorkflowFactory> processingWorkflowFactoryProvider,
      Provider<Profiler> profilerProvider,
      Provider<PaymentAccessoryDisplayer> paymentAccessoryDisplayerProvider,
      Provider<PaymentDisplayModule> displayModuleProvider) {
    this.processorProvider = processorProvider;
    this.configurationProvider = configurationProvider;
    this.localeProvider = localeProvider;
    this.transactionProvider = transactionProvider;
    this.processingWorkflowFactoryProvider = processingWorkflowFactoryProvider;
    this.profilerProvider = profilerProvider;
    this.paymentAccessoryDisplayerProvider = paymentAccessoryDisplayerProvider;
    this.displayModuleProvider = displayModuleProvider;
  }

  /**
   * Takes no argument, unlike an assisted factory, so every dependency must be available from
   * injection.
   */
  @Override
  public PaymentMotoWorkflow get() {
    // All eight providers are queried in field order before construction. An exception from any of
    // them ends get before a workflow exists.
    return newInstance(
        processorProvider.get(), configurationProvider.get(), localeProvider.get(), transactionProvider.get(), processingWorkflowFactoryProvider.get(), profilerProvider.get(), paymentAccessoryDisplayerProvider.get(), displayModuleProvider.get());
  }

  /**
   * Static factory that passes its arguments unchanged to the constructor.
   */
  public static PaymentMotoWorkflowFactory create(Provider<TransactionProcessor> processorProvider,
      Provider<Configuration> configurationProvider, Provider<Locale> localeProvider,
      Provider<DefaultTransaction> transactionProvider,
      Provider<ProcessingWorkflowFactory> processingWorkflowFactoryProvider,
      Provider<Profiler> profilerProvider,
      Provider<PaymentAccessoryDisplayer> paymentAccessoryDisplayerProvider,
      Provider<PaymentDisplayModule> displayModuleProvider) {
    return new PaymentMotoWorkflowFactory(processorProvider, configurationProvider, localeProvider, transactionProvider, processingWorkflowFactoryProvider, profilerProvider, paymentAccessoryDisplayerProvider, displayModuleProvider);
  }

  /**
   * Builds the workflow from values that are already resolved; get delegates here after resolving
   * every Provider.
   */
  public static PaymentMotoWorkflow newInstance(TransactionProcessor processor,
      Configuration configuration, Locale locale, DefaultTransaction transaction,
      ProcessingWorkflowFactory processingWorkflowFactory, Profiler profiler,
      PaymentAccessoryDisplayer paymentAccessoryDisplayer, PaymentDisplayModule displayModule) {
    return new PaymentMotoWorkflow(processor, configuration, locale, transaction, processingWorkflowFactory, profiler, paymentAccessoryDisplayer, displayModule);
  }
}
