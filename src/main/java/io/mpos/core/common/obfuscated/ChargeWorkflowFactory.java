/*
 * Dagger factory that builds an OfflineChargeWorkflowSelector; get() goes through createWorkflow()
 * to newWorkflow(), which calls the selector constructor. Configuration, transaction and
 * PaymentChargeRefundWorkflowFactory are resolved with get() at build time. The four workflow
 * providers are handed over unresolved, so the selector decides when, or whether, to obtain each
 * workflow.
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
public final class ChargeWorkflowFactory implements Factory<OfflineChargeWorkflowSelector> {
  private final Provider<Configuration> configurationProvider;

  private final Provider<DefaultTransaction> transactionProvider;

  /**
   * Despite its name, this supplies PaymentOfflineIccChargeWorkflow. Likewise sourceProvider,
   * handlerProvider and resultProvider supply the US magstripe, magstripe and MOTO charge
   * workflows.
   */
  private final Provider<PaymentOfflineIccChargeWorkflow> stepProvider;

  private final Provider<PaymentChargeRefundWorkflowFactory> workflowFactoryProvider;

  private final Provider<PaymentUsMagstripeChargeWorkflow> sourceProvider;

  private final Provider<PaymentMagstripeChargeWorkflow> handlerProvider;

  private final Provider<PaymentMotoWorkflow> resultProvider;

  public ChargeWorkflowFactory(Provider<Configuration> configurationProvider, Provider<DefaultTransaction> transactionProvider,
      Provider<PaymentOfflineIccChargeWorkflow> stepProvider,
      Provider<PaymentChargeRefundWorkflowFactory> workflowFactoryProvider,
      Provider<PaymentUsMagstripeChargeWorkflow> sourceProvider,
      Provider<PaymentMagstripeChargeWorkflow> handlerProvider,
      Provider<PaymentMotoWorkflow> resultProvider) {
    this.configurationProvider = configurationProvider;
    this.transactionProvider = transactionProvider;
    this.stepProvider = stepProvider;
    this.workflowFactoryProvider = workflowFactoryProvider;
    this.sourceProvider = sourceProvider;
    this.handlerProvider = handlerProvider;
    this.resultProvider = resultProvider;
  }

  public OfflineChargeWorkflowSelector createWorkflow() {
    // Argument order must match the OfflineChargeWorkflowSelector constructor. The three resolved
    // values are whatever the bound providers return at this call, not at factory construction.
    return newWorkflow(configurationProvider.get(), transactionProvider.get(), stepProvider, workflowFactoryProvider.get(), sourceProvider, handlerProvider, resultProvider);
  }

  /**
   * Static equivalent of the constructor; it stores the same seven providers without resolving any
   * of them.
   */
  public static ChargeWorkflowFactory newInstance(Provider<Configuration> configurationProvider,
      Provider<DefaultTransaction> transactionProvider,
      Provider<PaymentOfflineIccChargeWorkflow> stepProvider,
      Provider<PaymentChargeRefundWorkflowFactory> workflowFactoryProvider,
      Provider<PaymentUsMagstripeChargeWorkflow> sourceProvider,
      Provider<PaymentMagstripeChargeWorkflow> handlerProvider,
      Provider<PaymentMotoWorkflow> resultProvider) {
    return new ChargeWorkflowFactory(configurationProvider, transactionProvider, stepProvider, workflowFactoryProvider, sourceProvider, handlerProvider, resultProvider);
  }

  /**
   * Builds a selector from values that are already resolved, so callers can wire one up without a
   * factory instance.
   */
  public static OfflineChargeWorkflowSelector newWorkflow(Configuration configuration,
      DefaultTransaction transaction, Provider<PaymentOfflineIccChargeWorkflow> stepProvider,
      PaymentChargeRefundWorkflowFactory workflowFactory,
      Provider<PaymentUsMagstripeChargeWorkflow> sourceProvider,
      Provider<PaymentMagstripeChargeWorkflow> handlerProvider,
      Provider<PaymentMotoWorkflow> resultProvider) {
    return new OfflineChargeWorkflowSelector(configuration, transaction, stepProvider, workflowFactory, sourceProvider, handlerProvider, resultProvider);
  }

  /**
   * Factory entry point: every call builds a fresh selector and re-reads the three resolved
   * dependencies.
   */
  @Override
  public OfflineChargeWorkflowSelector get() {
    return createWorkflow();
  }
}
