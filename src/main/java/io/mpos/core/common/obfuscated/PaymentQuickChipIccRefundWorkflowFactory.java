/*
 * Builds PaymentQuickChipIccRefundWorkflow for Dagger from seven providers, one per constructor
 * argument. get asks every provider for a value on each call and hands the results to newInstance
 * in constructor order, so each call yields a new workflow. create wraps providers into a factory,
 * and newInstance builds a workflow directly from values already in hand.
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
public final class PaymentQuickChipIccRefundWorkflowFactory implements Factory<PaymentQuickChipIccRefundWorkflow> {
  private final Provider<TransactionProcessor> processorProvider;

  private final Provider<Configuration> configurationProvider;

  private final Provider<Locale> localeProvider;

  private final Provider<DefaultTransaction> transactionProvider;

  private final Provider<ProcessingWorkflowFactory> fragmentFactoryProvider;

  private final Provider<PaymentAccessoryDisplayer> accessoryHelperProvider;

  private final Provider<Profiler> profilerProvider;

  /**
   * Only stores the providers; no value is requested until get is called.
   */
  public PaymentQuickChipIccRefundWorkflowFactory(
      Provider<TransactionProcessor> processorProvider,
      Provider<Configuration> configurationProvider,
      Provider<Locale> localeProvider,
      Provider<DefaultTransaction> transactionProvider,
      Provider<ProcessingWorkflowFactory> fragmentFactoryProvider,
      Provider<PaymentAccessoryDisplayer> accessoryHelperProvider,
      Provider<Profiler> profilerProvider) {
    this.processorProvider = processorProvider;
    this.configurationProvider = configurationProvider;
    this.localeProvider = localeProvider;
    this.transactionProvider = transactionProvider;
    this.fragmentFactoryProvider = fragmentFactoryProvider;
    this.accessoryHelperProvider = accessoryHelperProvider;
    this.profilerProvider = profilerProvider;
  }

  /**
   * The argument order must match the workflow constructor, which takes its accessory from the
   * transaction supplied here.
   */
  @Override
  public PaymentQuickChipIccRefundWorkflow get() {
    return newInstance(
        processorProvider.get(),
        configurationProvider.get(),
        localeProvider.get(),
        transactionProvider.get(),
        fragmentFactoryProvider.get(),
        accessoryHelperProvider.get(),
        profilerProvider.get());
  }

  /**
   * Equivalent to calling the constructor with the same providers in the same order.
   */
  public static PaymentQuickChipIccRefundWorkflowFactory create(
      Provider<TransactionProcessor> processorProvider,
      Provider<Configuration> configurationProvider,
      Provider<Locale> localeProvider,
      Provider<DefaultTransaction> transactionProvider,
      Provider<ProcessingWorkflowFactory> fragmentFactoryProvider,
      Provider<PaymentAccessoryDisplayer> accessoryHelperProvider,
      Provider<Profiler> profilerProvider) {
    return new PaymentQuickChipIccRefundWorkflowFactory(processorProvider, configurationProvider, localeProvider, transactionProvider, fragmentFactoryProvider, accessoryHelperProvider, profilerProvider);
  }

  /**
   * Skips the providers entirely and forwards the given values unchanged to the workflow
   * constructor.
   */
  public static PaymentQuickChipIccRefundWorkflow newInstance(
      TransactionProcessor transactionProcessor, Configuration configuration, Locale locale,
      DefaultTransaction transaction, ProcessingWorkflowFactory fragmentFactory,
      PaymentAccessoryDisplayer accessoryHelper, Profiler profiler) {
    return new PaymentQuickChipIccRefundWorkflow(transactionProcessor, configuration, locale, transaction, fragmentFactory, accessoryHelper, profiler);
  }
}
