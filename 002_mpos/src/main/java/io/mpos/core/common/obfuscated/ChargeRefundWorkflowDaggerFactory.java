/*
 * Builds a PaymentWorkflowSelector for dependency injection from eight providers. On each get call
 * it fetches the configuration, the transaction and the PaymentChargeRefundWorkflowFactory. The
 * providers for the offline ICC, US magstripe, magstripe, MOTO and EBT workflows are handed to the
 * selector unresolved, so those workflows are created later and only if the selector asks for
 * them. Instances come from the static create method because the constructor is private.
 * provideWorkflow can also be called directly with values that are already resolved.
 */
package io.mpos.core.common.obfuscated;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.workflows.PaymentChargeRefundWorkflowFactory;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
  "unchecked",
  "rawtypes",
  "KotlinInternal",
  "KotlinInternalInJava"
})
public final class ChargeRefundWorkflowDaggerFactory implements Factory<PaymentWorkflowSelector> {
  private final Provider<Configuration> configurationProvider;

  private final Provider<DefaultTransaction> transactionProvider;

  // Passed on as a provider rather than resolved, so no PaymentOfflineIccChargeWorkflow is built
  // while the selector is being constructed.
  private final Provider<PaymentOfflineIccChargeWorkflow> workflowDependencyProvider;

  private final Provider<PaymentChargeRefundWorkflowFactory> workflowFactoryProvider;

  private final Provider<UsMagstripeChargeWorkflow> usMagstripeWorkflowProvider;

  private final Provider<MagstripeChargeWorkflow> magstripeWorkflowProvider;

  private final Provider<MotoPaymentWorkflow> motoWorkflowProvider;

  private final Provider<EbtWorkflow> ebtWorkflowProvider;

  private ChargeRefundWorkflowDaggerFactory(
      Provider<Configuration> configurationProvider,
      Provider<DefaultTransaction> transactionProvider,
      Provider<PaymentOfflineIccChargeWorkflow> workflowDependencyProvider,
      Provider<PaymentChargeRefundWorkflowFactory> workflowFactoryProvider,
      Provider<UsMagstripeChargeWorkflow> usMagstripeWorkflowProvider,
      Provider<MagstripeChargeWorkflow> magstripeWorkflowProvider,
      Provider<MotoPaymentWorkflow> motoWorkflowProvider,
      Provider<EbtWorkflow> ebtWorkflowProvider) {
    this.configurationProvider = configurationProvider;
    this.transactionProvider = transactionProvider;
    this.workflowDependencyProvider = workflowDependencyProvider;
    this.workflowFactoryProvider = workflowFactoryProvider;
    this.usMagstripeWorkflowProvider = usMagstripeWorkflowProvider;
    this.magstripeWorkflowProvider = magstripeWorkflowProvider;
    this.motoWorkflowProvider = motoWorkflowProvider;
    this.ebtWorkflowProvider = ebtWorkflowProvider;
  }

  // Each call resolves the configuration, transaction and workflow factory again, so whether two
  // selectors share these objects depends on those providers. The other five providers are
  // forwarded as they are.
  @Override
  public PaymentWorkflowSelector get() {
    return provideWorkflow(
        configurationProvider.get(),
        transactionProvider.get(),
        workflowDependencyProvider,
        workflowFactoryProvider.get(),
        usMagstripeWorkflowProvider,
        magstripeWorkflowProvider,
        motoWorkflowProvider,
        ebtWorkflowProvider
        );
  }

  // The only way to get an instance. Providers are stored without checks, so a null provider is
  // not rejected here.
  public static ChargeRefundWorkflowDaggerFactory create(
      Provider<Configuration> configurationProvider,
      Provider<DefaultTransaction> transactionProvider,
      Provider<PaymentOfflineIccChargeWorkflow> workflowDependencyProvider,
      Provider<PaymentChargeRefundWorkflowFactory> workflowFactoryProvider,
      Provider<UsMagstripeChargeWorkflow> usMagstripeWorkflowProvider,
      Provider<MagstripeChargeWorkflow> magstripeWorkflowProvider,
      Provider<MotoPaymentWorkflow> motoWorkflowProvider,
      Provider<EbtWorkflow> ebtWorkflowProvider) {
    return new ChargeRefundWorkflowDaggerFactory(
        configurationProvider,
        transactionProvider,
        workflowDependencyProvider,
        workflowFactoryProvider,
        usMagstripeWorkflowProvider,
        magstripeWorkflowProvider,
        motoWorkflowProvider,
        ebtWorkflowProvider);
  }

  // The parameters are typed as javax.inject.Provider, and the dagger.internal.Provider fields are
  // passed straight in. The argument order must match the PaymentWorkflowSelector constructor.
  public static PaymentWorkflowSelector provideWorkflow(Configuration configuration,
      DefaultTransaction transaction,
      javax.inject.Provider<PaymentOfflineIccChargeWorkflow> workflowDependencyProvider,
      PaymentChargeRefundWorkflowFactory workflowFactory,
      javax.inject.Provider<UsMagstripeChargeWorkflow> usMagstripeWorkflowProvider,
      javax.inject.Provider<MagstripeChargeWorkflow> magstripeWorkflowProvider,
      javax.inject.Provider<MotoPaymentWorkflow> motoWorkflowProvider,
      javax.inject.Provider<EbtWorkflow> ebtWorkflowProvider) {
    return new PaymentWorkflowSelector(configuration, transaction, workflowDependencyProvider, workflowFactory, usMagstripeWorkflowProvider, magstripeWorkflowProvider, motoWorkflowProvider, ebtWorkflowProvider);
  }
}
