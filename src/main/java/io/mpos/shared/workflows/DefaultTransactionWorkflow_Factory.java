/*
 * Builds DefaultTransactionWorkflow objects for Dagger: create stores seven providers, and each
 * get call resolves six of them and hands them with the seventh to newInstance, which calls the
 * workflow constructor. The StartableWorkflow provider is passed on unresolved, so the workflow
 * itself decides when and how often to obtain one. Nothing is cached here, so every get builds a
 * new workflow.
 */
package io.mpos.shared.workflows;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.core.common.obfuscated.ProcessingWorkflowFactory;
import io.mpos.core.common.obfuscated.StartableWorkflow;
import io.mpos.platform.AbstractImageHelper;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.configuration.Configuration;

import java.util.Locale;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class DefaultTransactionWorkflow_Factory implements Factory<DefaultTransactionWorkflow> {
  private final Provider<TransactionProcessor> transactionProcessorProvider;

  private final Provider<Configuration> configurationProvider;

  private final Provider<Locale> localeProvider;

  private final Provider<ProcessingWorkflowFactory> fragmentFactoryProvider;

  private final Provider<AbstractImageHelper> abstractImageHelperProvider;

  /**
   * The only provider that get never resolves; the provider object itself goes to the workflow.
   */
  private final Provider<StartableWorkflow> workflowProvider;

  private final Provider<Profiler> profilerProvider;

  public DefaultTransactionWorkflow_Factory(
      Provider<TransactionProcessor> transactionProcessorProvider,
      Provider<Configuration> configurationProvider,
      Provider<Locale> localeProvider,
      Provider<ProcessingWorkflowFactory> fragmentFactoryProvider,
      Provider<AbstractImageHelper> abstractImageHelperProvider,
      Provider<StartableWorkflow> workflowProvider,
      Provider<Profiler> profilerProvider) {
    this.transactionProcessorProvider = transactionProcessorProvider;
    this.configurationProvider = configurationProvider;
    this.localeProvider = localeProvider;
    this.fragmentFactoryProvider = fragmentFactoryProvider;
    this.abstractImageHelperProvider = abstractImageHelperProvider;
    this.workflowProvider = workflowProvider;
    this.profilerProvider = profilerProvider;
  }

  @Override
  public DefaultTransactionWorkflow get() {
    return newInstance(
        transactionProcessorProvider.get(),
        configurationProvider.get(),
        localeProvider.get(),
        fragmentFactoryProvider.get(),
        abstractImageHelperProvider.get(),
        workflowProvider,
        profilerProvider.get());
  }

  /**
   * Static entry point that does the same as the constructor; the providers are held for the
   * lifetime of the factory.
   */
  public static DefaultTransactionWorkflow_Factory create(
      Provider<TransactionProcessor> transactionProcessorProvider,
      Provider<Configuration> configurationProvider,
      Provider<Locale> localeProvider,
      Provider<ProcessingWorkflowFactory> fragmentFactoryProvider,
      Provider<AbstractImageHelper> abstractImageHelperProvider,
      Provider<StartableWorkflow> workflowProvider,
      Provider<Profiler> profilerProvider) {
    return new DefaultTransactionWorkflow_Factory(
        transactionProcessorProvider,
        configurationProvider,
        localeProvider,
        fragmentFactoryProvider,
        abstractImageHelperProvider,
        workflowProvider,
        profilerProvider);
  }

  /**
   * Builds a workflow from dependencies that are already resolved, so it needs no factory
   * instance. The StartableWorkflow argument must still be a Provider because the constructor
   * takes one.
   */
  public static DefaultTransactionWorkflow newInstance(
      TransactionProcessor transactionProcessor,
      Configuration configuration,
      Locale locale,
      ProcessingWorkflowFactory fragmentFactory,
      AbstractImageHelper abstractImageHelper,
      Provider<StartableWorkflow> workflowProvider,
      Profiler profiler) {
    return new DefaultTransactionWorkflow(
        transactionProcessor,
        configuration,
        locale,
        fragmentFactory,
        abstractImageHelper,
        workflowProvider,
        profiler);
  }
}
