/*
 * Builds FullEmvPaymentWorkflow objects that need one value known only at call time, a
 * ReceiptIccApplier, plus nine dependencies held as Dagger Providers. createFlow pulls a value
 * from each provider on every call and passes everything to newInstance, which calls the workflow
 * constructor. The class does not implement Factory, because creation takes an argument.
 * PaymentFlowProviderFactory wraps it to expose it as a PaymentWorkflowFactory3.
 */
package io.mpos.core.common.obfuscated;

import dagger.internal.DaggerGenerated;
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
public final class PaymentFlowFactory {
  private final Provider<TransactionProcessor> transactionProcessorProvider;

  private final Provider<Configuration> configurationProvider;

  private final Provider<Locale> localeProvider;

  private final Provider<DefaultTransaction> transactionProvider;

  private final Provider<PaymentWorkflowFactory> paymentWorkflowFactoryProvider;

  /**
   * Two separate PaymentTextDisplayer providers are held; they go to different constructor slots,
   * sixth and ninth, and the compiler cannot tell them apart, so they must not be swapped.
   */
  private final Provider<PaymentTextDisplayer> paymentTextDisplayerProvider;

  private final Provider<Profiler> profiler;

  private final Provider<PaymentTextDisplayer> secondPaymentTextDisplayerProvider;

  private final Provider<CompletionNotifier> completionNotifierProvider;
  /**
   * Private, so instances come only through create.
   */
  private PaymentFlowFactory(Provider<TransactionProcessor> transactionProcessorProvider, Provider<Configuration> configurationProvider, Provider<Locale> localeProvider, Provider<DefaultTransaction> transactionProvider, Provider<PaymentWorkflowFactory> paymentWorkflowFactoryProvider, Provider<PaymentTextDisplayer> paymentTextDisplayerProvider, Provider<Profiler> profiler, Provider<PaymentTextDisplayer> secondPaymentTextDisplayerProvider, Provider<CompletionNotifier> completionNotifierProvider) {
    this.transactionProcessorProvider = transactionProcessorProvider;
    this.configurationProvider = configurationProvider;
    this.localeProvider = localeProvider;
    this.transactionProvider = transactionProvider;
    this.paymentWorkflowFactoryProvider = paymentWorkflowFactoryProvider;
    this.paymentTextDisplayerProvider = paymentTextDisplayerProvider;
    this.profiler = profiler;
    this.secondPaymentTextDisplayerProvider = secondPaymentTextDisplayerProvider;
    this.completionNotifierProvider = completionNotifierProvider;
  }

  /**
   * Each call takes whatever values the providers hand out, new or shared; receiptIccApplier goes
   * in seventh place, between the first text displayer and the profiler.
   */
  public FullEmvPaymentWorkflow createFlow(ReceiptIccApplier receiptIccApplier) {
    return newInstance(transactionProcessorProvider.get(), configurationProvider.get(), localeProvider.get(), transactionProvider.get(), paymentWorkflowFactoryProvider.get(), paymentTextDisplayerProvider.get(), receiptIccApplier, profiler.get(), secondPaymentTextDisplayerProvider.get(), completionNotifierProvider.get());
  }

  /**
   * Static entry point that only stores the nine providers, in the same order as the private
   * constructor; no values are pulled until createFlow.
   */
  public static PaymentFlowFactory create(Provider<TransactionProcessor> transactionProcessorProvider, Provider<Configuration> configurationProvider, Provider<Locale> localeProvider, Provider<DefaultTransaction> transactionProvider, Provider<PaymentWorkflowFactory> paymentWorkflowFactoryProvider, Provider<PaymentTextDisplayer> paymentTextDisplayerProvider, Provider<Profiler> profiler, Provider<PaymentTextDisplayer> secondPaymentTextDisplayerProvider, Provider<CompletionNotifier> completionNotifierProvider) {

    return new PaymentFlowFactory(transactionProcessorProvider, configurationProvider, localeProvider, transactionProvider, paymentWorkflowFactoryProvider, paymentTextDisplayerProvider, profiler, secondPaymentTextDisplayerProvider, completionNotifierProvider);
  }

  /**
   * Parameters named with a Provider suffix here are plain values, not providers; their order
   * follows the FullEmvPaymentWorkflow constructor exactly.
   */
  public static FullEmvPaymentWorkflow newInstance(TransactionProcessor transactionProcessor, Configuration configuration, Locale localeProvider, DefaultTransaction transaction, PaymentWorkflowFactory paymentWorkflowFactoryProvider, PaymentTextDisplayer paymentTextDisplayerProvider, ReceiptIccApplier receiptIccApplier, Profiler profiler, PaymentTextDisplayer secondPaymentTextDisplayer, CompletionNotifier completionNotifier) {
    return new FullEmvPaymentWorkflow(transactionProcessor, configuration, localeProvider, transaction, paymentWorkflowFactoryProvider, paymentTextDisplayerProvider, receiptIccApplier, profiler, secondPaymentTextDisplayer, completionNotifier);
  }
}
