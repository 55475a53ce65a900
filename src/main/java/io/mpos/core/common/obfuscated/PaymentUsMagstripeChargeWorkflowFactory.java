/*
 * Builds PaymentUsMagstripeChargeWorkflow instances for Dagger. The factory holds one Provider per
 * constructor argument. get() asks each provider for a value on every call and passes them, in
 * constructor order, to newInstance, which calls the constructor. The static create() wraps a set
 * of providers in a new factory, and newInstance can also be called directly with values that are
 * already resolved.
 */
package io.mpos.core.common.obfuscated;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.platform.AbstractImageHelper;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.DefaultTransaction;

import java.util.Locale;

import javax.inject.Provider;

/**
 * Carries only Dagger metadata annotations, and none of them names a scope or a qualifier.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class PaymentUsMagstripeChargeWorkflowFactory implements Factory<PaymentUsMagstripeChargeWorkflow> {
  /**
   * The eight providers are stored unresolved; nothing is fetched from them until get() runs.
   */
  private final Provider<TransactionProcessor> transactionProcessorProvider;

  private final Provider<Configuration> configurationProvider;

  private final Provider<Locale> localeProvider;

  private final Provider<DefaultTransaction> transactionProvider;

  private final Provider<ProcessingWorkflowFactory> fragmentFactoryProvider;

  private final Provider<AbstractImageHelper> imageHelperProvider;

  private final Provider<CardSchemeResolver> schemeResolverProvider;

  private final Provider<Profiler> profilerProvider;

  public PaymentUsMagstripeChargeWorkflowFactory(
      Provider<TransactionProcessor> transactionProcessorProvider,
      Provider<Configuration> configurationProvider,
      Provider<Locale> localeProvider,
      Provider<DefaultTransaction> transactionProvider,
      Provider<ProcessingWorkflowFactory> fragmentFactoryProvider,
      Provider<AbstractImageHelper> imageHelperProvider,
      Provider<CardSchemeResolver> schemeResolverProvider,
      Provider<Profiler> profilerProvider) {
    this.transactionProcessorProvider = transactionProcessorProvider;
    this.configurationProvider = configurationProvider;
    this.localeProvider = localeProvider;
    this.transactionProvider = transactionProvider;
    this.fragmentFactoryProvider = fragmentFactoryProvider;
    this.imageHelperProvider = imageHelperProvider;
    this.schemeResolverProvider = schemeResolverProvider;
    this.profilerProvider = profilerProvider;
  }

  @Override
  public PaymentUsMagstripeChargeWorkflow get() {
    // Each call constructs a new workflow object. The argument order must match newInstance and
    // the workflow constructor: processor, configuration, locale, transaction, fragment factory,
    // image helper, scheme resolver, profiler.
    return newInstance(transactionProcessorProvider.get(), configurationProvider.get(), localeProvider.get(), transactionProvider.get(), fragmentFactoryProvider.get(), imageHelperProvider.get(), schemeResolverProvider.get(), profilerProvider.get());
  }

  public static PaymentUsMagstripeChargeWorkflowFactory create(
      Provider<TransactionProcessor> transactionProcessorProvider,
      Provider<Configuration> configurationProvider, Provider<Locale> localeProvider,
      Provider<DefaultTransaction> transactionProvider,
      Provider<ProcessingWorkflowFactory> fragmentFactoryProvider,
      Provider<AbstractImageHelper> imageHelperProvider,
      Provider<CardSchemeResolver> schemeResolverProvider, Provider<Profiler> profilerProvider) {
    // Only stores the providers; no workflow is built until get() is called.
    return new PaymentUsMagstripeChargeWorkflowFactory(transactionProcessorProvider, configurationProvider, localeProvider, transactionProvider, fragmentFactoryProvider, imageHelperProvider, schemeResolverProvider, profilerProvider);
  }

  public static PaymentUsMagstripeChargeWorkflow newInstance(
      TransactionProcessor transactionProcessor, Configuration configuration, Locale locale,
      DefaultTransaction transaction, ProcessingWorkflowFactory fragmentFactory,
      AbstractImageHelper abstractImageHelper, CardSchemeResolver schemeResolver,
      Profiler profiler) {
    // Bypasses the providers entirely; get() delegates here after resolving each one.
    return new PaymentUsMagstripeChargeWorkflow(transactionProcessor, configuration, locale, transaction, fragmentFactory, abstractImageHelper, schemeResolver, profiler);
  }
}
