/*
 * Dagger factory that builds a RefundWorkflowSelector through get(), createWorkflow() and
 * newWorkflow(). Five dependencies are resolved at build time: transaction, configuration,
 * AccessoryUpdateFactory, MagstripeRefundWorkflowFactory and PaymentChargeRefundWorkflowFactory.
 * Only the quick-chip ICC and US magstripe refund workflows stay as providers, for the selector to
 * obtain later.
 */
package io.mpos.core.common.obfuscated;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.workflows.PaymentChargeRefundWorkflowFactory;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class RefundWorkflowFactory implements Factory<RefundWorkflowSelector> {
  private final Provider<DefaultTransaction> transactionProvider;

  private final Provider<Configuration> configurationProvider;

  /**
   * Supplies PaymentQuickChipIccRefundWorkflow. Whatever the names suggest, gatewayProvider
   * supplies AccessoryUpdateFactory and handlerProvider supplies MagstripeRefundWorkflowFactory.
   */
  private final Provider<PaymentQuickChipIccRefundWorkflow> stepProvider;

  private final Provider<AccessoryUpdateFactory> gatewayProvider;

  /**
   * Supplies the US magstripe refund workflow; like stepProvider, it reaches the selector
   * unresolved.
   */
  private final Provider<PaymentUsMagstripeRefundWorkflow> sourceProvider;

  private final Provider<MagstripeRefundWorkflowFactory> handlerProvider;

  private final Provider<PaymentChargeRefundWorkflowFactory> workflowFactoryProvider;

  public RefundWorkflowFactory(Provider<DefaultTransaction> transactionProvider,
      Provider<Configuration> configurationProvider,
      Provider<PaymentQuickChipIccRefundWorkflow> stepProvider,
      Provider<AccessoryUpdateFactory> gatewayProvider,
      Provider<PaymentUsMagstripeRefundWorkflow> sourceProvider,
      Provider<MagstripeRefundWorkflowFactory> handlerProvider,
      Provider<PaymentChargeRefundWorkflowFactory> workflowFactoryProvider) {
    this.transactionProvider = transactionProvider;
    this.configurationProvider = configurationProvider;
    this.stepProvider = stepProvider;
    this.gatewayProvider = gatewayProvider;
    this.sourceProvider = sourceProvider;
    this.handlerProvider = handlerProvider;
    this.workflowFactoryProvider = workflowFactoryProvider;
  }

  public RefundWorkflowSelector createWorkflow() {
    // The transaction comes first here, matching the RefundWorkflowSelector constructor. The five
    // resolved values are whatever the bound providers return at this call.
    return newWorkflow(transactionProvider.get(), configurationProvider.get(), stepProvider, gatewayProvider.get(), sourceProvider, handlerProvider.get(), workflowFactoryProvider.get());
  }

  /**
   * Static equivalent of the constructor; none of the seven providers is resolved until a workflow
   * is built.
   */
  public static RefundWorkflowFactory newInstance(
      Provider<DefaultTransaction> transactionProvider,
      Provider<Configuration> configurationProvider,
      Provider<PaymentQuickChipIccRefundWorkflow> stepProvider,
      Provider<AccessoryUpdateFactory> gatewayProvider,
      Provider<PaymentUsMagstripeRefundWorkflow> sourceProvider,
      Provider<MagstripeRefundWorkflowFactory> handlerProvider,
      Provider<PaymentChargeRefundWorkflowFactory> workflowFactoryProvider) {
    return new RefundWorkflowFactory(transactionProvider, configurationProvider, stepProvider, gatewayProvider, sourceProvider, handlerProvider, workflowFactoryProvider);
  }

  /**
   * Builds a selector from dependencies that are already resolved, for callers without a factory
   * instance.
   */
  public static RefundWorkflowSelector newWorkflow(DefaultTransaction transaction,
      Configuration configuration,
      Provider<PaymentQuickChipIccRefundWorkflow> stepProvider,
      AccessoryUpdateFactory accessoryUpdateFactory,
      Provider<PaymentUsMagstripeRefundWorkflow> sourceProvider,
      MagstripeRefundWorkflowFactory magstripeRefundWorkflowFactory,
      PaymentChargeRefundWorkflowFactory workflowFactory) {
    return new RefundWorkflowSelector(transaction, configuration, stepProvider, accessoryUpdateFactory, sourceProvider, magstripeRefundWorkflowFactory, workflowFactory);
  }

  /**
   * Each call builds a new selector and resolves its five eager dependencies again.
   */
  @Override
  public RefundWorkflowSelector get() {
    return createWorkflow();
  }
}
