/*
 * Dagger factory that builds a GiftCardTransactionWorkflow from nine providers. create stores the
 * providers, get pulls one value from each of them and passes these to newInstance, and
 * newInstance calls the injected constructor directly. Each get call builds a new workflow, so
 * whether dependencies are shared between workflows depends only on what the providers return.
 */
package io.mpos.core.common.obfuscated;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.shared.config.DelayConfig;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.DefaultTransaction;

import java.util.Locale;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class GiftCardTransactionWorkflowFactory implements Factory<GiftCardTransactionWorkflow> {
  /**
   * Each provider field feeds the constructor parameter at the same position. Only position, not
   * the field name, decides where a value goes.
   */
  private final Provider<TransactionProcessor> processorProvider;

  private final Provider<Configuration> configurationProvider;

  private final Provider<Locale> localeProvider;

  private final Provider<DefaultTransaction> transactionProvider;

  private final Provider<PaymentWorkflowFactory> cardPaymentHelperProvider;

  private final Provider<Profiler> profilerProvider;

  private final Provider<PaymentTextDisplayer> workflowContextProvider;

  private final Provider<CompletionNotifier> fragmentFactoryProvider;

  private final Provider<DelayConfig> delayConfigProvider;

  /**
   * Private, so instances come only from create.
   */
  private GiftCardTransactionWorkflowFactory(
      Provider<TransactionProcessor> processorProvider,
      Provider<Configuration> configurationProvider,
      Provider<Locale> localeProvider,
      Provider<DefaultTransaction> transactionProvider,
      Provider<PaymentWorkflowFactory> cardPaymentHelperProvider,
      Provider<Profiler> profilerProvider,
      Provider<PaymentTextDisplayer> workflowContextProvider,
      Provider<CompletionNotifier> fragmentFactoryProvider,
      Provider<DelayConfig> delayConfigProvider) {
    this.processorProvider = processorProvider;
    this.configurationProvider = configurationProvider;
    this.localeProvider = localeProvider;
    this.transactionProvider = transactionProvider;
    this.cardPaymentHelperProvider = cardPaymentHelperProvider;
    this.profilerProvider = profilerProvider;
    this.workflowContextProvider = workflowContextProvider;
    this.fragmentFactoryProvider = fragmentFactoryProvider;
    this.delayConfigProvider = delayConfigProvider;
  }

  /**
   * Resolves every provider on each call, in the constructor's parameter order: processor,
   * configuration, locale, transaction, workflow factory, profiler, text displayer, notifier and
   * delay config.
   */
  @Override
  public GiftCardTransactionWorkflow get() {
    return newInstance(
        processorProvider.get(),
        configurationProvider.get(),
        localeProvider.get(),
        transactionProvider.get(),
        cardPaymentHelperProvider.get(),
        profilerProvider.get(),
        workflowContextProvider.get(),
        fragmentFactoryProvider.get(),
        delayConfigProvider.get());
  }

  /**
   * Entry point for the generated component. It only stores the providers, and nothing is resolved
   * until get is called.
   */
  public static GiftCardTransactionWorkflowFactory create(
      Provider<TransactionProcessor> processorProvider,
      Provider<Configuration> configurationProvider,
      Provider<Locale> localeProvider,
      Provider<DefaultTransaction> transactionProvider,
      Provider<PaymentWorkflowFactory> cardPaymentHelperProvider,
      Provider<Profiler> profilerProvider,
      Provider<PaymentTextDisplayer> workflowContextProvider,
      Provider<CompletionNotifier> fragmentFactoryProvider,
      Provider<DelayConfig> delayConfigProvider) {
    return new GiftCardTransactionWorkflowFactory(processorProvider, configurationProvider, localeProvider, transactionProvider, cardPaymentHelperProvider, profilerProvider, workflowContextProvider, fragmentFactoryProvider, delayConfigProvider);
  }

  /**
   * Builds the workflow straight from ready dependencies without providers; get delegates here as
   * well.
   */
  public static GiftCardTransactionWorkflow newInstance(
      TransactionProcessor transactionProcessor,
      Configuration configuration,
      Locale locale,
      DefaultTransaction transaction,
      PaymentWorkflowFactory paymentWorkflowFactory,
      Profiler profiler,
      PaymentTextDisplayer workflowContext,
      CompletionNotifier notifier,
      DelayConfig delayConfig) {
    return new GiftCardTransactionWorkflow(transactionProcessor, configuration, locale, transaction, paymentWorkflowFactory, profiler, workflowContext, notifier, delayConfig);
  }
}
