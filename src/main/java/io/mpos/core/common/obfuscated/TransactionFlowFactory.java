/*
 * Builds PaymentFullEmvRefundWorkflow instances in which one argument, the ReceiptDetailsApplier,
 * comes from the caller and the other nine come from providers. get reads every provider again on
 * each call and passes those values, with the caller's argument, to newInstance, which calls the
 * workflow constructor positionally. create and newInstance are static entry points for code that
 * holds either providers or ready values. TransactionFlowFactoryImpl exposes get through
 * AccessoryUpdateFactory.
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
public final class TransactionFlowFactory {
  private final Provider<TransactionProcessor> transactionProcessorProvider;

  private final Provider<Configuration> configurationProvider;

  private final Provider<Locale> localeProvider;

  private final Provider<DefaultTransaction> transactionProvider;

  private final Provider<ProcessingWorkflowFactory> processingWorkflowFactoryProvider;

  /**
   * Two providers share the type PaymentAccessoryDisplayer, so only their position tells them
   * apart. Swapping firstHandler and secondHandler anywhere still compiles but hands each
   * displayer to the other constructor slot.
   */
  private final Provider<PaymentAccessoryDisplayer> firstHandlerProvider;

  private final Provider<Profiler> profilerProvider;

  private final Provider<PaymentAccessoryDisplayer> secondHandlerProvider;

  private final Provider<PaymentDisplayModule> paymentDisplayModuleProvider;

  /**
   * The providers are only stored here; values are requested only when get builds a workflow.
   */
  public TransactionFlowFactory(
      Provider<TransactionProcessor> transactionProcessorProvider,
      Provider<Configuration> configurationProvider,
      Provider<Locale> localeProvider,
      Provider<DefaultTransaction> transactionProvider,
      Provider<ProcessingWorkflowFactory> processingWorkflowFactoryProvider,
      Provider<PaymentAccessoryDisplayer> firstHandlerProvider,
      Provider<Profiler> profilerProvider,
      Provider<PaymentAccessoryDisplayer> secondHandlerProvider,
      Provider<PaymentDisplayModule> paymentDisplayModuleProvider) {
    this.transactionProcessorProvider = transactionProcessorProvider;
    this.configurationProvider = configurationProvider;
    this.localeProvider = localeProvider;
    this.transactionProvider = transactionProvider;
    this.processingWorkflowFactoryProvider = processingWorkflowFactoryProvider;
    this.firstHandlerProvider = firstHandlerProvider;
    this.profilerProvider = profilerProvider;
    this.secondHandlerProvider = secondHandlerProvider;
    this.paymentDisplayModuleProvider = paymentDisplayModuleProvider;
  }

  /**
   * The receipt applier sits between firstHandler and profiler in the constructor, so the argument
   * order here differs from the field order above. For example, profiler is the seventh field but
   * the eighth constructor argument.
   */
  public PaymentFullEmvRefundWorkflow get(ReceiptDetailsApplier receiptDetailsApplier) {
    return newInstance(
        transactionProcessorProvider.get(),
        configurationProvider.get(),
        localeProvider.get(),
        transactionProvider.get(),
        processingWorkflowFactoryProvider.get(),
        firstHandlerProvider.get(),
        receiptDetailsApplier,
        profilerProvider.get(),
        secondHandlerProvider.get(),
        paymentDisplayModuleProvider.get());
  }

  /**
   * Takes the providers in field order, without the receipt applier, which has no provider because
   * it arrives with each get call.
   */
  public static TransactionFlowFactory create(
      Provider<TransactionProcessor> transactionProcessorProvider,
      Provider<Configuration> configurationProvider,
      Provider<Locale> localeProvider,
      Provider<DefaultTransaction> transactionProvider,
      Provider<ProcessingWorkflowFactory> processingWorkflowFactoryProvider,
      Provider<PaymentAccessoryDisplayer> firstHandlerProvider,
      Provider<Profiler> profilerProvider,
      Provider<PaymentAccessoryDisplayer> secondHandlerProvider,
      Provider<PaymentDisplayModule> paymentDisplayModuleProvider) {
    return new TransactionFlowFactory(
        transactionProcessorProvider,
        configurationProvider,
        localeProvider,
        transactionProvider,
        processingWorkflowFactoryProvider,
        firstHandlerProvider,
        profilerProvider,
        secondHandlerProvider,
        paymentDisplayModuleProvider);
  }

  public static PaymentFullEmvRefundWorkflow newInstance(
      TransactionProcessor transactionProcessor,
      Configuration configuration,
      Locale locale,
      DefaultTransaction transaction,
      ProcessingWorkflowFactory processingWorkflowFactory,
      PaymentAccessoryDisplayer firstHandler,
      ReceiptDetailsApplier receiptDetailsApplier,
      Profiler profiler,
      PaymentAccessoryDisplayer secondHandler,
      PaymentDisplayModule paymentDisplayModule) {
    // Argument order must match the workflow constructor exactly; the compiler cannot catch a swap
    // of the two PaymentAccessoryDisplayer arguments.
    return new PaymentFullEmvRefundWorkflow(
        transactionProcessor, configuration, locale, transaction, processingWorkflowFactory, firstHandler,
        receiptDetailsApplier, profiler, secondHandler, paymentDisplayModule);
  }
}
