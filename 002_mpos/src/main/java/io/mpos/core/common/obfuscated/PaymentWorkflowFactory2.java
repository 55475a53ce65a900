/*
 * Builds MotoPaymentWorkflow instances for Dagger's generated wiring. Eight providers are held.
 * Each create or get call pulls one value from every provider and passes them in a fixed order to
 * the workflow constructor, so every call yields a new workflow object. The static createWorkflow
 * builds the same workflow from plain values, without any providers.
 */
package io.mpos.core.common.obfuscated;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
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
public final class PaymentWorkflowFactory2 implements Factory<MotoPaymentWorkflow> {
    private final Provider<TransactionProcessor> processorProvider;

    private final Provider<Configuration> configurationProvider;

    private final Provider<Locale> localeProvider;

    private final Provider<DefaultTransaction> transactionProvider;

    private final Provider<PaymentWorkflowFactory> fragmentFactoryProvider;

    private final Provider<Profiler> profilerProvider;

    private final Provider<PaymentTextDisplayer> cardRemovalHelperProvider;

    private final Provider<CompletionNotifier> signaturePrompterProvider;

    /**
     * Private, so instances come only from newInstance. The providers are stored as given and are
     * not queried until create runs.
     */
    private PaymentWorkflowFactory2(Provider<TransactionProcessor> processorProvider, Provider<Configuration> configurationProvider, Provider<Locale> localeProvider, Provider<DefaultTransaction> transactionProvider, Provider<PaymentWorkflowFactory> fragmentFactoryProvider, Provider<Profiler> profilerProvider, Provider<PaymentTextDisplayer> cardRemovalHelperProvider, Provider<CompletionNotifier> signaturePrompterProvider) {
        this.processorProvider = processorProvider;
        this.configurationProvider = configurationProvider;
        this.localeProvider = localeProvider;
        this.transactionProvider = transactionProvider;
        this.fragmentFactoryProvider = fragmentFactoryProvider;
        this.profilerProvider = profilerProvider;
        this.cardRemovalHelperProvider = cardRemovalHelperProvider;
        this.signaturePrompterProvider = signaturePrompterProvider;
    }

    public MotoPaymentWorkflow create() {
        // Every provider's get runs again on each call. Whether two workflows share an argument
        // therefore depends on how that provider is scoped in Dagger, not on this factory.
        return createWorkflow(processorProvider.get(), configurationProvider.get(), localeProvider.get(), transactionProvider.get(), fragmentFactoryProvider.get(), profilerProvider.get(), cardRemovalHelperProvider.get(), signaturePrompterProvider.get());
    }

    public static PaymentWorkflowFactory2 newInstance(Provider<TransactionProcessor> processorProvider, Provider<Configuration> configurationProvider, Provider<Locale> localeProvider, Provider<DefaultTransaction> transactionProvider, Provider<PaymentWorkflowFactory> fragmentFactoryProvider, Provider<Profiler> profilerProvider, Provider<PaymentTextDisplayer> cardRemovalHelperProvider, Provider<CompletionNotifier> signaturePrompterProvider) {
        return new PaymentWorkflowFactory2(processorProvider, configurationProvider, localeProvider, transactionProvider, fragmentFactoryProvider, profilerProvider, cardRemovalHelperProvider, signaturePrompterProvider);
    }

    public static MotoPaymentWorkflow createWorkflow(TransactionProcessor processor, Configuration configuration, Locale locale, DefaultTransaction transaction, PaymentWorkflowFactory fragmentFactory, Profiler profiler, PaymentTextDisplayer cardRemovalHelper, CompletionNotifier signaturePrompter) {
        // Keeps the parameter order of the MotoPaymentWorkflow constructor, which create relies on
        // when it forwards the provider values.
        return new MotoPaymentWorkflow(processor, configuration, locale, transaction, fragmentFactory, profiler, cardRemovalHelper, signaturePrompter);
    }

    @Override
    public MotoPaymentWorkflow get() {
        // Delegates to create, so using this object as a Provider or as a Factory gives the same
        // result.
        return create();
    }
}
