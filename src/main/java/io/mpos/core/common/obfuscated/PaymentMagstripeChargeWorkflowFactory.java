/*
 * A Dagger Factory that builds PaymentMagstripeChargeWorkflow from nine providers. Each get or
 * createWorkflow call asks every provider for a value and passes the results to newInstance, so
 * whether dependencies are shared between workflows depends on how the providers are bound. create
 * is the static entry point for building the factory, and newInstance calls the workflow
 * constructor directly with ready values, without any provider.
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

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class PaymentMagstripeChargeWorkflowFactory implements Factory {
    /**
     * Providers are only stored here and are not read until a workflow is built, so building the
     * factory resolves no dependencies.
     */
    private final Provider<TransactionProcessor> transactionProcessorProvider;

    private final Provider<Configuration> configurationProvider;

    private final Provider<Locale> localeProvider;

    private final Provider<DefaultTransaction> transactionProvider;

    private final Provider<ProcessingWorkflowFactory> workflowFactoryProvider;

    private final Provider<AbstractImageHelper> imageHelperProvider;

    private final Provider<CardSchemeResolver> schemeResolverProvider;

    private final Provider<Profiler> profilerProvider;

    private final Provider<PaymentAccessoryDisplayer> paymentTextDisplayerProvider;

    /**
     * Parameters follow the workflow constructor's order; create passes them through in the same
     * order.
     */
    public PaymentMagstripeChargeWorkflowFactory(
            Provider<TransactionProcessor> transactionProcessorProvider,
            Provider<Configuration> configurationProvider, Provider<Locale> localeProvider,
            Provider<DefaultTransaction> transactionProvider,
            Provider<ProcessingWorkflowFactory> workflowFactoryProvider,
            Provider<AbstractImageHelper> imageHelperProvider,
            Provider<CardSchemeResolver> schemeResolverProvider,
            Provider<Profiler> profilerProvider,
            Provider<PaymentAccessoryDisplayer> paymentTextDisplayerProvider) {
        this.transactionProcessorProvider = transactionProcessorProvider;
        this.configurationProvider = configurationProvider;
        this.localeProvider = localeProvider;
        this.transactionProvider = transactionProvider;
        this.workflowFactoryProvider = workflowFactoryProvider;
        this.imageHelperProvider = imageHelperProvider;
        this.schemeResolverProvider = schemeResolverProvider;
        this.profilerProvider = profilerProvider;
        this.paymentTextDisplayerProvider = paymentTextDisplayerProvider;
    }

    /**
     * Every call builds a new workflow. The argument order must stay aligned with the constructor:
     * processor, configuration, locale, transaction, workflow factory, image helper, scheme
     * resolver, profiler, displayer.
     */
    public PaymentMagstripeChargeWorkflow createWorkflow() {
        return newInstance(transactionProcessorProvider.get(), configurationProvider.get(),
                localeProvider.get(), transactionProvider.get(), workflowFactoryProvider.get(),
                imageHelperProvider.get(), schemeResolverProvider.get(),
                profilerProvider.get(), paymentTextDisplayerProvider.get());
    }

    public static PaymentMagstripeChargeWorkflowFactory create(
            Provider<TransactionProcessor> transactionProcessorProvider,
            Provider<Configuration> configurationProvider, Provider<Locale> localeProvider,
            Provider<DefaultTransaction> transactionProvider,
            Provider<ProcessingWorkflowFactory> workflowFactoryProvider,
            Provider<AbstractImageHelper> imageHelperProvider,
            Provider<CardSchemeResolver> schemeResolverProvider,
            Provider<Profiler> profilerProvider,
            Provider<PaymentAccessoryDisplayer> paymentTextDisplayerProvider) {
        return new PaymentMagstripeChargeWorkflowFactory(transactionProcessorProvider,
                configurationProvider, localeProvider, transactionProvider, workflowFactoryProvider,
                imageHelperProvider, schemeResolverProvider, profilerProvider,
                paymentTextDisplayerProvider);
    }

    /**
     * Parameters are positional copies of the workflow constructor's signature, so any change to
     * that constructor must be mirrored here and in createWorkflow.
     */
    public static PaymentMagstripeChargeWorkflow newInstance(
            TransactionProcessor TransactionProcessor, Configuration Configuration, Locale Locale,
            DefaultTransaction DefaultTransaction, ProcessingWorkflowFactory ProcessingWorkflowFactory, AbstractImageHelper AbstractImageHelper,
            CardSchemeResolver CardSchemeResolver,
            Profiler Profiler,
            PaymentAccessoryDisplayer paymentTextDisplayer
    ) {
        return new PaymentMagstripeChargeWorkflow(TransactionProcessor, Configuration, Locale, DefaultTransaction, ProcessingWorkflowFactory, AbstractImageHelper, CardSchemeResolver, Profiler, paymentTextDisplayer);
    }

    /**
     * Factory is used without a type argument, so get returns Object and callers must cast the
     * result to PaymentMagstripeChargeWorkflow.
     */
    @Override
    public Object get() {
        return createWorkflow();
    }
}
