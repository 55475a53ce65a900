/*
 * Holds one Provider per injected dependency of MagstripeRefundWorkflow and combines their values
 * with a wrapper provider from the caller to build a new workflow on each create call. Every
 * Provider is asked again on each call. Whether instances are shared between workflows therefore
 * depends on the providers passed in.
 */
package io.mpos.core.common.obfuscated;

import dagger.internal.DaggerGenerated;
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
public final class MagstripeRefundWorkflowProviders {
  /**
   * Like each field below, set once in the constructor and read only in create.
   */
  private final Provider<TransactionProcessor> processorProvider;

  private final Provider<Configuration> configurationProvider;

  private final Provider<Locale> localeProvider;

  /**
   * Resolved at create time, so the workflow gets whatever transaction this provider returns then.
   * The workflow reads that transaction's accessory in its own constructor.
   */
  private final Provider<DefaultTransaction> transactionProvider;

  private final Provider<ProcessingWorkflowFactory> processingWorkflowFactoryProvider;

  /**
   * This field and paymentAccessoryDisplayerProvider have the same type, so the compiler cannot
   * catch them being swapped. Their positions must match the workflow constructor's
   * paymentInitiator and paymentAccessoryDisplayer parameters.
   */
  private final Provider<PaymentAccessoryDisplayer> paymentInitiatorProvider;

  private final Provider<CardSchemeResolver> schemeResolverProvider;

  private final Provider<Profiler> profilerProvider;

  private final Provider<PaymentAccessoryDisplayer> paymentAccessoryDisplayerProvider;

  private final Provider<PaymentDisplayModule> displayModuleProvider;

  public MagstripeRefundWorkflowProviders(
      Provider<TransactionProcessor> processorProvider,
      Provider<Configuration> configurationProvider, Provider<Locale> localeProvider,
      Provider<DefaultTransaction> transactionProvider,
      Provider<ProcessingWorkflowFactory> processingWorkflowFactoryProvider,
      Provider<PaymentAccessoryDisplayer> paymentInitiatorProvider,
      Provider<CardSchemeResolver> schemeResolverProvider, Provider<Profiler> profilerProvider,
      Provider<PaymentAccessoryDisplayer> paymentAccessoryDisplayerProvider,
      Provider<PaymentDisplayModule> displayModuleProvider) {
    this.processorProvider = processorProvider;
    this.configurationProvider = configurationProvider;
    this.localeProvider = localeProvider;
    this.transactionProvider = transactionProvider;
    this.processingWorkflowFactoryProvider = processingWorkflowFactoryProvider;
    this.paymentInitiatorProvider = paymentInitiatorProvider;
    this.schemeResolverProvider = schemeResolverProvider;
    this.profilerProvider = profilerProvider;
    this.paymentAccessoryDisplayerProvider = paymentAccessoryDisplayerProvider;
    this.displayModuleProvider = displayModuleProvider;
  }

  /**
   * Nothing is cached: each call builds a new workflow. wrapperProvider sits between the scheme
   * resolver and the profiler, the same position it takes in the workflow constructor.
   */
  public MagstripeRefundWorkflow create(MagstripeRefundWorkflow.MagstripeWrapperProvider wrapperProvider) {
    return newInstance(
        processorProvider.get(), configurationProvider.get(), localeProvider.get(), transactionProvider.get(), processingWorkflowFactoryProvider.get(), paymentInitiatorProvider.get(), schemeResolverProvider.get(), wrapperProvider, profilerProvider.get(), paymentAccessoryDisplayerProvider.get(), displayModuleProvider.get());
  }

  /**
   * Static factory that passes its arguments unchanged, in the same order, to the constructor.
   */
  public static MagstripeRefundWorkflowProviders create(
      Provider<TransactionProcessor> processorProvider,
      Provider<Configuration> configurationProvider, Provider<Locale> localeProvider,
      Provider<DefaultTransaction> transactionProvider,
      Provider<ProcessingWorkflowFactory> processingWorkflowFactoryProvider,
      Provider<PaymentAccessoryDisplayer> paymentInitiatorProvider,
      Provider<CardSchemeResolver> schemeResolverProvider, Provider<Profiler> profilerProvider,
      Provider<PaymentAccessoryDisplayer> paymentAccessoryDisplayerProvider,
      Provider<PaymentDisplayModule> displayModuleProvider) {
    return new MagstripeRefundWorkflowProviders(processorProvider, configurationProvider, localeProvider, transactionProvider, processingWorkflowFactoryProvider, paymentInitiatorProvider, schemeResolverProvider, profilerProvider, paymentAccessoryDisplayerProvider, displayModuleProvider);
  }

  /**
   * Builds the workflow from values that are already resolved, without the Providers. The argument
   * order mirrors MagstripeRefundWorkflow's constructor one to one.
   */
  public static MagstripeRefundWorkflow newInstance(TransactionProcessor processor,
      Configuration configuration, Locale locale, DefaultTransaction transaction,
      ProcessingWorkflowFactory processingWorkflowFactory, PaymentAccessoryDisplayer paymentInitiator,
      CardSchemeResolver schemeResolver, MagstripeRefundWorkflow.MagstripeWrapperProvider wrapperProvider,
      Profiler profiler, PaymentAccessoryDisplayer paymentAccessoryDisplayer,
      PaymentDisplayModule displayModule) {
    return new MagstripeRefundWorkflow(processor, configuration, locale, transaction, processingWorkflowFactory, paymentInitiator, schemeResolver, wrapperProvider, profiler, paymentAccessoryDisplayer, displayModule);
  }
}
