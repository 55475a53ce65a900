/*
 * Supplies PaymentOfflineIccChargeWorkflow instances through Dagger, holding one javax.inject
 * Provider for each workflow constructor dependency. The static create method wires the providers
 * into a factory. Then get, or the instance create method, pulls a value from each provider and
 * hands them through createWorkflow to the workflow constructor. All fields are final and set
 * once, so one factory can serve any number of calls.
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
public final class PaymentOfflineIccChargeWorkflowFactory implements Factory<PaymentOfflineIccChargeWorkflow> {
    private final Provider<TransactionProcessor> processorProvider;

    private final Provider<Configuration> configurationProvider;

    private final Provider<Locale> localeProvider;

    /**
     * The transaction supplied here decides the workflow's accessory: a non-null accessory that is
     * not an AbstractPaymentAccessory makes the workflow constructor throw a ClassCastException.
     */
    private final Provider<DefaultTransaction> transactionProvider;

    private final Provider<ProcessingWorkflowFactory> fragmentFactoryProvider;

    private final Provider<AbstractImageHelper> imageHelperProvider;

    /**
     * The workflow keeps this displayer for its start, processing, card removal and completion
     * prompts, while its base class is given freshly built displayers instead.
     */
    private final Provider<PaymentAccessoryDisplayer> cardRemovalHelperProvider;

    private final Provider<Profiler> profilerProvider;

    /**
     * Private; instances come only from create. The providers are listed in the same order as
     * the workflow constructor arguments.
     */
    private PaymentOfflineIccChargeWorkflowFactory(Provider<TransactionProcessor> processorProvider, Provider<Configuration> configurationProvider, Provider<Locale> localeProvider, Provider<DefaultTransaction> transactionProvider, Provider<ProcessingWorkflowFactory> fragmentFactoryProvider, Provider<AbstractImageHelper> imageHelperProvider, Provider<PaymentAccessoryDisplayer> cardRemovalHelperProvider, Provider<Profiler> profilerProvider) {
        this.processorProvider = processorProvider;
        this.configurationProvider = configurationProvider;
        this.localeProvider = localeProvider;
        this.transactionProvider = transactionProvider;
        this.fragmentFactoryProvider = fragmentFactoryProvider;
        this.imageHelperProvider = imageHelperProvider;
        this.cardRemovalHelperProvider = cardRemovalHelperProvider;
        this.profilerProvider = profilerProvider;
    }

    /**
     * All eight providers are resolved on every call. Each provider's own scoping decides whether
     * dependencies are shared between workflows.
     */
    public PaymentOfflineIccChargeWorkflow create() {
        // The providers are called left to right. If one throws, the later providers are not
        // called and no workflow is built.
        return createWorkflow(processorProvider.get(), configurationProvider.get(), localeProvider.get(), transactionProvider.get(), fragmentFactoryProvider.get(), imageHelperProvider.get(), cardRemovalHelperProvider.get(), profilerProvider.get());
    }

    /**
     * The providers are stored as given, without null checks, so a null provider only fails when
     * create or get first resolves it.
     */
    public static PaymentOfflineIccChargeWorkflowFactory create(Provider<TransactionProcessor> processorProvider, Provider<Configuration> configurationProvider, Provider<Locale> localeProvider, Provider<DefaultTransaction> transactionProvider, Provider<ProcessingWorkflowFactory> fragmentFactoryProvider, Provider<AbstractImageHelper> imageHelperProvider, Provider<PaymentAccessoryDisplayer> cardRemovalHelperProvider, Provider<Profiler> profilerProvider) {
        return new PaymentOfflineIccChargeWorkflowFactory(processorProvider, configurationProvider, localeProvider, transactionProvider, fragmentFactoryProvider, imageHelperProvider, cardRemovalHelperProvider, profilerProvider);
    }

    /**
     * Builds the workflow without providers. The image helper goes to the base class and is used
     * there for the signature fragment. The argument order must match the workflow constructor.
     */
    public static PaymentOfflineIccChargeWorkflow createWorkflow(TransactionProcessor processor, Configuration configuration, Locale locale, DefaultTransaction transaction, ProcessingWorkflowFactory fragmentFactory, AbstractImageHelper imageHelper, PaymentAccessoryDisplayer cardRemovalHelper, Profiler profiler) {
        // Construction only stores dependencies and reads the transaction's accessory. The
        // accessory display and card processing start only when the workflow's internalStart runs.
        return new PaymentOfflineIccChargeWorkflow(processor, configuration, locale, transaction, fragmentFactory, imageHelper, cardRemovalHelper, profiler);
    }

    /**
     * Delegates to create(), so nothing is cached between calls.
     */
    @Override
    public PaymentOfflineIccChargeWorkflow get() {
        return create();
    }
}
