/*
 * Creates PaymentChargeRefundWorkflow objects by combining nine injected providers with two values
 * that the caller supplies on each call: the set of active card interfaces and the quick-chip
 * flag. PaymentChargeRefundWorkflowFactory_Impl holds one of these and calls get. get resolves
 * every provider again and passes all eleven values to newInstance in the order the workflow
 * constructor expects. Because get takes arguments, this class does not implement Dagger's Factory
 * interface, unlike DefaultTransactionWorkflow_Factory.
 */
package io.mpos.shared.workflows;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.core.common.obfuscated.DefaultPaymentAccessoryDisplayer;
import io.mpos.core.common.obfuscated.PaymentTextDisplayerHelperCommon;
import io.mpos.core.common.obfuscated.ProcessingWorkflowFactory;
import io.mpos.platform.AbstractImageHelper;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.DefaultTransaction;

import java.util.EnumSet;
import java.util.Locale;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class PaymentChargeRefundWorkflow_Factory {
  private final Provider<TransactionProcessor> transactionProcessorProvider;

  private final Provider<Configuration> configurationProvider;

  private final Provider<Locale> localeProvider;

  /**
   * Resolved on every get call, so whether each workflow receives its own DefaultTransaction
   * depends on how this provider is bound.
   */
  private final Provider<DefaultTransaction> transactionProvider;

  private final Provider<ProcessingWorkflowFactory> fragmentFactoryProvider;

  private final Provider<AbstractImageHelper> abstractImageHelperProvider;

  private final Provider<Profiler> profilerProvider;

  private final Provider<DefaultPaymentAccessoryDisplayer> paymentTextDisplayerCommonProvider;

  private final Provider<PaymentTextDisplayerHelperCommon> paymentTextDisplayerHelperCommonProvider;

  /**
   * Only stores the providers; nothing is resolved until get is called.
   */
  public PaymentChargeRefundWorkflow_Factory(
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

  /**
   * The interfaces set and quickChipEnabled are neither checked nor changed here and go into the
   * workflow exactly as passed, so a null set reaches the constructor. The nine providers are
   * resolved in parameter order, and an exception from any of them stops the build.
   */
  public PaymentChargeRefundWorkflow get(
      EnumSet<AbstractCardProcessingModule.ActiveInterface> interfaces, boolean quickChipEnabled) {
    return newInstance(
        transactionProcessorProvider.get(),
        configurationProvider.get(),
        localeProvider.get(),
        transactionProvider.get(),
        interfaces,
        quickChipEnabled,
        fragmentFactoryProvider.get(),
        abstractImageHelperProvider.get(),
        profilerProvider.get(),
        paymentTextDisplayerCommonProvider.get(),
        paymentTextDisplayerHelperCommonProvider.get());
  }

  /**
   * Static equivalent of the constructor, used by PaymentChargeRefundWorkflowFactory_Impl's wiring
   * to obtain the delegate.
   */
  public static PaymentChargeRefundWorkflow_Factory create(
      Provider<TransactionProcessor> transactionProcessorProvider,
      Provider<Configuration> configurationProvider,
      Provider<Locale> localeProvider,
      Provider<DefaultTransaction> transactionProvider,
      Provider<ProcessingWorkflowFactory> fragmentFactoryProvider,
      Provider<AbstractImageHelper> abstractImageHelperProvider,
      Provider<Profiler> profilerProvider,
      Provider<DefaultPaymentAccessoryDisplayer> paymentTextDisplayerCommonProvider,
      Provider<PaymentTextDisplayerHelperCommon> paymentTextDisplayerHelperCommonProvider) {
    return new PaymentChargeRefundWorkflow_Factory(
        transactionProcessorProvider,
        configurationProvider,
        localeProvider,
        transactionProvider,
        fragmentFactoryProvider,
        abstractImageHelperProvider,
        profilerProvider,
        paymentTextDisplayerCommonProvider,
        paymentTextDisplayerHelperCommonProvider);
  }

  /**
   * Builds a workflow from values that are already resolved. The caller-supplied interfaces and
   * quickChipEnabled sit between the transaction and the fragment factory, matching the
   * constructor's parameter order.
   */
  public static PaymentChargeRefundWorkflow newInstance(
      TransactionProcessor transactionProcessor,
      Configuration configuration,
      Locale locale,
      DefaultTransaction transaction,
      EnumSet<AbstractCardProcessingModule.ActiveInterface> interfaces,
      boolean quickChipEnabled,
      ProcessingWorkflowFactory fragmentFactory,
      AbstractImageHelper abstractImageHelper,
      Profiler profiler,
      DefaultPaymentAccessoryDisplayer paymentTextDisplayerCommon,
      PaymentTextDisplayerHelperCommon paymentTextDisplayerHelperCommon) {
    return new PaymentChargeRefundWorkflow(
        transactionProcessor,
        configuration,
        locale,
        transaction,
        interfaces,
        quickChipEnabled,
        fragmentFactory,
        abstractImageHelper,
        profiler,
        paymentTextDisplayerCommon,
        paymentTextDisplayerHelperCommon);
  }
}
