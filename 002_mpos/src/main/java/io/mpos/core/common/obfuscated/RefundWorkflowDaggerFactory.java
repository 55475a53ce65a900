/*
 * Builds a RefundWorkflowSelector for dependency injection from eight providers. On each get call
 * it resolves the transaction, the configuration, PaymentWorkflowFactory3,
 * AssistedTransactionFactory and PaymentChargeRefundWorkflowFactory. The
 * RefundWorkflowDependencies, RefundOnlineProcessor and EbtWorkflow providers are passed to the
 * selector unresolved, so it decides whether and when to create those objects. The static create
 * method is the only way to build the factory, and provideWorkflow can be used directly with
 * values already in hand.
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
public final class RefundWorkflowDaggerFactory implements Factory<RefundWorkflowSelector> {
  private final Provider<DefaultTransaction> transactionProvider;

  private final Provider<Configuration> configurationProvider;

  // Forwarded unresolved, so refund dependencies are created only if the selector asks for them.
  private final Provider<RefundWorkflowDependencies> refundDependenciesProvider;

  private final Provider<PaymentWorkflowFactory3> paymentWorkflowFactory3Provider;

  private final Provider<RefundOnlineProcessor> refundOnlineProcessorProvider;

  private final Provider<AssistedTransactionFactory> assistedTransactionFactoryProvider;

  private final Provider<PaymentChargeRefundWorkflowFactory>
      workflowFactoryProvider;

  private final Provider<EbtWorkflow> ebtWorkflowProvider;

  private RefundWorkflowDaggerFactory(
      Provider<DefaultTransaction> transactionProvider,
      Provider<Configuration> configurationProvider,
      Provider<RefundWorkflowDependencies> refundDependenciesProvider,
      Provider<PaymentWorkflowFactory3> paymentWorkflowFactory3Provider,
      Provider<RefundOnlineProcessor> refundOnlineProcessorProvider,
      Provider<AssistedTransactionFactory> assistedTransactionFactoryProvider,
      Provider<PaymentChargeRefundWorkflowFactory> workflowFactoryProvider,
      Provider<EbtWorkflow> ebtWorkflowProvider) {
    this.transactionProvider = transactionProvider;
    this.configurationProvider = configurationProvider;
    this.refundDependenciesProvider = refundDependenciesProvider;
    this.paymentWorkflowFactory3Provider = paymentWorkflowFactory3Provider;
    this.refundOnlineProcessorProvider = refundOnlineProcessorProvider;
    this.assistedTransactionFactoryProvider = assistedTransactionFactoryProvider;
    this.workflowFactoryProvider = workflowFactoryProvider;
    this.ebtWorkflowProvider = ebtWorkflowProvider;
  }

  // Five providers are resolved afresh on every call, and whether selectors share those objects
  // depends on the providers. The three provider arguments are not touched here.
  @Override
  public RefundWorkflowSelector get() {
    return provideWorkflow(
        transactionProvider.get(),
        configurationProvider.get(),
        refundDependenciesProvider,
        paymentWorkflowFactory3Provider.get(),
        refundOnlineProcessorProvider,
        assistedTransactionFactoryProvider.get(),
        workflowFactoryProvider.get(),
        ebtWorkflowProvider
        );
  }

  // Stores the providers without null checks. The constructor is private, so this is the only
  // entry point.
  public static RefundWorkflowDaggerFactory create(
      Provider<DefaultTransaction> transactionProvider,
      Provider<Configuration> configurationProvider,
      Provider<RefundWorkflowDependencies> refundDependenciesProvider,
      Provider<PaymentWorkflowFactory3> paymentWorkflowFactory3Provider,
      Provider<RefundOnlineProcessor> refundOnlineProcessorProvider,
      Provider<AssistedTransactionFactory> assistedTransactionFactoryProvider,
      Provider<PaymentChargeRefundWorkflowFactory> workflowFactoryProvider,
      Provider<EbtWorkflow> ebtWorkflowProvider) {
    return new RefundWorkflowDaggerFactory(
        transactionProvider,
        configurationProvider,
        refundDependenciesProvider,
        paymentWorkflowFactory3Provider,
        refundOnlineProcessorProvider,
        assistedTransactionFactoryProvider,
        workflowFactoryProvider,
        ebtWorkflowProvider);
  }

  // Takes javax.inject.Provider parameters, which the dagger.internal.Provider fields are passed
  // into directly. Here the transaction comes before the configuration, the reverse of
  // ChargeRefundWorkflowDaggerFactory, and the order must match the RefundWorkflowSelector
  // constructor.
  public static RefundWorkflowSelector provideWorkflow(DefaultTransaction transaction,
      Configuration configuration,
      javax.inject.Provider<RefundWorkflowDependencies> refundDependenciesProvider,
      PaymentWorkflowFactory3 paymentWorkflowFactory3,
      javax.inject.Provider<RefundOnlineProcessor> refundOnlineProcessorProvider,
      AssistedTransactionFactory assistedTransactionFactory,
      PaymentChargeRefundWorkflowFactory workflowFactory,
      javax.inject.Provider<EbtWorkflow> ebtWorkflowProvider) {
    return new RefundWorkflowSelector(transaction, configuration, refundDependenciesProvider, paymentWorkflowFactory3, refundOnlineProcessorProvider, assistedTransactionFactory, workflowFactory, ebtWorkflowProvider);
  }
}
