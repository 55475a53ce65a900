/*
 * Supplies PaymentChargeRefundWorkflowFactory objects to a Dagger object graph. The nine providers
 * given to the constructor or to create are stored unchanged. Each get call hands them, in the
 * same order, to newInstance. newInstance wraps them in a PaymentChargeRefundWorkflow_Factory and
 * returns a PaymentChargeRefundWorkflowFactory_Impl around it, so the providers are passed on
 * rather than resolved.
 */
package io.mpos.shared.workflows;

import dagger.internal.Factory;

import io.mpos.core.common.obfuscated.DefaultPaymentAccessoryDisplayer;
import io.mpos.core.common.obfuscated.PaymentTextDisplayerHelperCommon;
import io.mpos.core.common.obfuscated.ProcessingWorkflowFactory;
import io.mpos.platform.AbstractImageHelper;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.DefaultTransaction;

import java.util.Locale;

import javax.inject.Provider;

/**
 * Holds no state beyond the nine final provider references, so one instance can serve any number
 * of get calls.
 */
public final class PaymentChargeRefundWorkflowFactory_Factory implements Factory<PaymentChargeRefundWorkflowFactory> {
  private final Provider<TransactionProcessor> transactionProcessorProvider;

  private final Provider<Configuration> configurationProvider;

  private final Provider<Locale> localeProvider;

  private final Provider<DefaultTransaction> transactionProvider;

  /**
   * Despite its name, this holds a ProcessingWorkflowFactory provider; it always travels in the
   * fifth argument position.
   */
  private final Provider<ProcessingWorkflowFactory> fragmentFactoryProvider;

  private final Provider<AbstractImageHelper> abstractImageHelperProvider;

  private final Provider<Profiler> profilerProvider;

  /**
   * Despite its name, this supplies a DefaultPaymentAccessoryDisplayer; go by the type when wiring
   * it.
   */
  private final Provider<DefaultPaymentAccessoryDisplayer> paymentTextDisplayerCommonProvider;

  private final Provider<PaymentTextDisplayerHelperCommon> paymentTextDisplayerHelperCommonProvider;

  /**
   * Keeps each provider exactly as given, with no null check and no call to any provider.
   */
  public PaymentChargeRefundWorkflowFactory_Factory(
      Provider<TransactionProcessor> transactionProcessorProvider,
      Provider<Configuration> configurationProvider,
      Provider<Locale> localeProvider,
      Provider<DefaultTransaction> transactionProvider,
      Provider<ProcessingWorkflowFactory> fragmentFactoryProvider,
      Provider<AbstractImageHelper> abstractImageHelperProvider,
      Provider<Profiler> profilerProvider,
      Provider<DefaultPaymentAccessoryDisplayer> paymentTextDisplayerCommonProvider,
      Provider<PaymentTextDisplayerHelperCommon> paymentTextDisplayerHelperCommonProvider) {
    this.transactionProcessorProvider = transactionProcessorProvider;
    this.configurationProvider = configurationProvider;
    this.localeProvider = localeProvider;
    this.transactionProvider = transactionProvider;
    this.fragmentFactoryProvider = fragmentFactoryProvider;
    this.abstractImageHelperProvider = abstractImageHelperProvider;
    this.profilerProvider = profilerProvider;
    this.paymentTextDisplayerCommonProvider = paymentTextDisplayerCommonProvider;
    this.paymentTextDisplayerHelperCommonProvider = paymentTextDisplayerHelperCommonProvider;
  }

  @Override
  public PaymentChargeRefundWorkflowFactory get() {
    // Builds a new object on each call and caches nothing, so two calls yield two distinct
    // factories.
    return newInstance(transactionProcessorProvider, configurationProvider, localeProvider, transactionProvider, fragmentFactoryProvider, abstractImageHelperProvider, profilerProvider, paymentTextDisplayerCommonProvider, paymentTextDisplayerHelperCommonProvider);
  }

  /**
   * Static counterpart of the constructor, taking the providers in the same order.
   */
  public static PaymentChargeRefundWorkflowFactory_Factory create(
      Provider<TransactionProcessor> transactionProcessorProvider,
      Provider<Configuration> configurationProvider,
      Provider<Locale> localeProvider,
      Provider<DefaultTransaction> transactionProvider,
      Provider<ProcessingWorkflowFactory> fragmentFactoryProvider,
      Provider<AbstractImageHelper> abstractImageHelperProvider,
      Provider<Profiler> profilerProvider,
      Provider<DefaultPaymentAccessoryDisplayer> paymentTextDisplayerCommonProvider,
      Provider<PaymentTextDisplayerHelperCommon> paymentTextDisplayerHelperCommonProvider) {
    return new PaymentChargeRefundWorkflowFactory_Factory(transactionProcessorProvider, configurationProvider, localeProvider, transactionProvider, fragmentFactoryProvider, abstractImageHelperProvider, profilerProvider, paymentTextDisplayerCommonProvider, paymentTextDisplayerHelperCommonProvider);
  }

  /**
   * Performs the same wiring as get but needs no factory instance, only the nine providers.
   */
  public static PaymentChargeRefundWorkflowFactory newInstance(
      Provider<TransactionProcessor> transactionProcessorProvider,
      Provider<Configuration> configurationProvider,
      Provider<Locale> localeProvider,
      Provider<DefaultTransaction> transactionProvider,
      Provider<ProcessingWorkflowFactory> fragmentFactoryProvider,
      Provider<AbstractImageHelper> abstractImageHelperProvider,
      Provider<Profiler> profilerProvider,
      Provider<DefaultPaymentAccessoryDisplayer> paymentTextDisplayerCommonProvider,
      Provider<PaymentTextDisplayerHelperCommon> paymentTextDisplayerHelperCommonProvider) {
    // The arguments must line up parameter-for-parameter with the
    // PaymentChargeRefundWorkflow_Factory constructor. The Provider objects themselves are passed,
    // so no dependency value is fetched at this point.
    return new PaymentChargeRefundWorkflowFactory_Impl(new PaymentChargeRefundWorkflow_Factory(transactionProcessorProvider, configurationProvider, localeProvider, transactionProvider, fragmentFactoryProvider, abstractImageHelperProvider, profilerProvider, paymentTextDisplayerCommonProvider, paymentTextDisplayerHelperCommonProvider));
  }
}
