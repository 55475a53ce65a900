/*
 * Assembles PaymentChargeRefundWorkflow objects that need nine injected dependencies plus two
 * values known only at call time: the set of usable card interfaces and the quick-chip flag.
 * Because of those arguments it does not implement Factory;
 * PaymentChargeRefundWorkflowFactory_Impl calls get with them instead. create stores the nine
 * providers, get resolves every one of them and adds the call-time values, and newInstance runs
 * the constructor.
 */
package io.mpos.shared.workflows;

import dagger.internal.DaggerGenerated;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.core.common.obfuscated.PaymentTextDisplayer2;
import io.mpos.core.common.obfuscated.PaymentTextDisplayerHelper;
import io.mpos.core.common.obfuscated.PaymentWorkflowFactory;
import io.mpos.platform.AbstractImageHelper;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.DefaultTransaction;

import java.util.EnumSet;
import java.util.Locale;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class PaymentChargeRefundWorkflow_Factory {
  private final Provider<TransactionProcessor> transactionProcessorProvider;

  private final Provider<Configuration> configurationProvider;

  private final Provider<Locale> localeProvider;

  /**
   * Resolved again in every get, so the workflow receives whatever transaction this provider
   * yields at that moment, not one fixed when the factory was made.
   */
  private final Provider<DefaultTransaction> transactionProvider;

  private final Provider<PaymentWorkflowFactory> fragmentFactoryProvider;

  private final Provider<AbstractImageHelper> abstractImageHelperProvider;

  private final Provider<Profiler> profilerProvider;

  private final Provider<PaymentTextDisplayer2> paymentTextDisplayerCommonProvider;

  private final Provider<PaymentTextDisplayerHelper> paymentTextDisplayerHelperCommonProvider;

  /**
   * Private, so create is the only way in; the fields keep the providers in constructor order and
   * are never reassigned.
   */
  private PaymentChargeRefundWorkflow_Factory(
      Provider<TransactionProcessor> transactionProcessorProvider,
      Provider<Configuration> configurationProvider,
      Provider<Locale> localeProvider,
      Provider<DefaultTransaction> transactionProvider,
      Provider<PaymentWorkflowFactory> fragmentFactoryProvider,
      Provider<AbstractImageHelper> abstractImageHelperProvider,
      Provider<Profiler> profilerProvider,
      Provider<PaymentTextDisplayer2> paymentTextDisplayerCommonProvider,
      Provider<PaymentTextDisplayerHelper> paymentTextDisplayerHelperCommonProvider) {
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
   * Resolves all nine providers in one pass and builds a new workflow on each call. The call-time
   * arguments are passed through unchanged, including a null or empty set, since nothing here
   * inspects them.
   */
  public PaymentChargeRefundWorkflow get(
      EnumSet<AbstractCardProcessingModule.ActiveInterface> usableInterfaces,
      boolean activateQuickChipIfAvailable) {
    // The argument order follows newInstance: the two call-time values sit between the transaction
    // and the fragment factory. Adding a dependency therefore means updating get, create,
    // newInstance and the constructor call together.
    return newInstance(
        transactionProcessorProvider.get(),
        configurationProvider.get(),
        localeProvider.get(),
        transactionProvider.get(),
        usableInterfaces,
        activateQuickChipIfAvailable,
        fragmentFactoryProvider.get(),
        abstractImageHelperProvider.get(),
        profilerProvider.get(),
        paymentTextDisplayerCommonProvider.get(),
        paymentTextDisplayerHelperCommonProvider.get());
  }

  /**
   * Captures the nine providers without resolving any of them; resolution waits until get runs.
   */
  public static PaymentChargeRefundWorkflow_Factory create(
      Provider<TransactionProcessor> transactionProcessorProvider,
      Provider<Configuration> configurationProvider,
      Provider<Locale> localeProvider,
      Provider<DefaultTransaction> transactionProvider,
      Provider<PaymentWorkflowFactory> fragmentFactoryProvider,
      Provider<AbstractImageHelper> abstractImageHelperProvider,
      Provider<Profiler> profilerProvider,
      Provider<PaymentTextDisplayer2> paymentTextDisplayerCommonProvider,
      Provider<PaymentTextDisplayerHelper> paymentTextDisplayerHelperCommonProvider) {
    return new PaymentChargeRefundWorkflow_Factory(transactionProcessorProvider, configurationProvider, localeProvider, transactionProvider, fragmentFactoryProvider, abstractImageHelperProvider, profilerProvider, paymentTextDisplayerCommonProvider, paymentTextDisplayerHelperCommonProvider);
  }

  /**
   * Constructs the workflow from plain values, so it can be called without any providers, for
   * example with a prepared transaction and an EnumSet holding a single interface.
   */
  public static PaymentChargeRefundWorkflow newInstance(TransactionProcessor transactionProcessor,
      Configuration configuration, Locale locale, DefaultTransaction transaction,
      EnumSet<AbstractCardProcessingModule.ActiveInterface> usableInterfaces,
      boolean activateQuickChipIfAvailable, PaymentWorkflowFactory fragmentFactory,
      AbstractImageHelper abstractImageHelper, Profiler profiler,
      PaymentTextDisplayer2 paymentTextDisplayerCommon,
      PaymentTextDisplayerHelper paymentTextDisplayerHelperCommon) {
    return new PaymentChargeRefundWorkflow(transactionProcessor, configuration, locale, transaction, usableInterfaces, activateQuickChipIfAvailable, fragmentFactory, abstractImageHelper, profiler, paymentTextDisplayerCommon, paymentTextDisplayerHelperCommon);
  }
}
