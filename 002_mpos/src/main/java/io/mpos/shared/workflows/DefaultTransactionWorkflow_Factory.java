/*
 * Builds DefaultTransactionWorkflow objects for Dagger from seven providers stored when the
 * factory is created. create wraps the providers in a factory, get resolves them, and newInstance
 * passes the values to the constructor. Six providers are resolved at the moment get runs. The
 * StartableWorkflowInteraction provider is handed over unresolved, so the workflow decides when
 * and how often to obtain that object.
 */
package io.mpos.shared.workflows;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.core.common.obfuscated.PaymentWorkflowFactory;
import io.mpos.core.common.obfuscated.StartableWorkflowInteraction;
import io.mpos.platform.AbstractImageHelper;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.configuration.Configuration;

import java.util.Locale;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class DefaultTransactionWorkflow_Factory implements Factory<DefaultTransactionWorkflow> {
  private final Provider<TransactionProcessor> transactionProcessorProvider;

  private final Provider<Configuration> configurationProvider;

  private final Provider<Locale> localeProvider;

  private final Provider<PaymentWorkflowFactory> fragmentFactoryProvider;

  private final Provider<AbstractImageHelper> abstractImageHelperProvider;

  private final Provider<StartableWorkflowInteraction> workflowProvider;

  private final Provider<Profiler> profilerProvider;

  /**
   * Private, so instances come only from create; the seven providers are stored as given and never
   * reassigned.
   */
  private DefaultTransactionWorkflow_Factory(
      Provider<TransactionProcessor> transactionProcessorProvider,
      Provider<Configuration> configurationProvider,
      Provider<Locale> localeProvider,
      Provider<PaymentWorkflowFactory> fragmentFactoryProvider,
      Provider<AbstractImageHelper> abstractImageHelperProvider,
      Provider<StartableWorkflowInteraction> workflowProvider,
      Provider<Profiler> profilerProvider) {
    this.transactionProcessorProvider = transactionProcessorProvider;
    this.configurationProvider = configurationProvider;
    this.localeProvider = localeProvider;
    this.fragmentFactoryProvider = fragmentFactoryProvider;
    this.abstractImageHelperProvider = abstractImageHelperProvider;
    this.workflowProvider = workflowProvider;
    this.profilerProvider = profilerProvider;
  }

  /**
   * Each call builds a new workflow and calls get on six providers again, so the workflow receives
   * whatever those providers return for that call; nothing is cached here.
   */
  @Override
  public DefaultTransactionWorkflow get() {
    // The workflow argument is the provider object itself, which newInstance accepts as a
    // javax.inject.Provider, so resolving it is left to the workflow.
    return newInstance(
        transactionProcessorProvider.get(),
        configurationProvider.get(),
        localeProvider.get(),
        fragmentFactoryProvider.get(),
        abstractImageHelperProvider.get(),
        workflowProvider,
        profilerProvider.get());
  }

  public static DefaultTransactionWorkflow_Factory create(
      Provider<TransactionProcessor> transactionProcessorProvider,
      Provider<Configuration> configurationProvider,
      Provider<Locale> localeProvider,
      Provider<PaymentWorkflowFactory> fragmentFactoryProvider,
      Provider<AbstractImageHelper> abstractImageHelperProvider,
      Provider<StartableWorkflowInteraction> workflowProvider,
      Provider<Profiler> profilerProvider) {
    return new DefaultTransactionWorkflow_Factory(transactionProcessorProvider, configurationProvider, localeProvider, fragmentFactoryProvider, abstractImageHelperProvider, workflowProvider, profilerProvider);
  }

  /**
   * Usable without Dagger: takes ready values plus the deferred workflow provider and passes them
   * to the constructor in the same order.
   */
  public static DefaultTransactionWorkflow newInstance(
      TransactionProcessor transactionProcessor, Configuration configuration, Locale locale,
      PaymentWorkflowFactory fragmentFactory, AbstractImageHelper abstractImageHelper,
      javax.inject.Provider<StartableWorkflowInteraction> workflowProvider,
      Profiler profiler) {
    return new DefaultTransactionWorkflow(transactionProcessor, configuration, locale, fragmentFactory, abstractImageHelper, workflowProvider, profiler);
  }
}
