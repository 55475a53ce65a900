/*
 * Adapts PaymentFlowFactory to the PaymentWorkflowFactory3 interface and offers it as a Dagger
 * Provider.
 */
package io.mpos.core.common.obfuscated;

import dagger.internal.DaggerGenerated;
import dagger.internal.InstanceFactory;
import dagger.internal.Provider;

@DaggerGenerated
public final class PaymentFlowProviderFactory implements PaymentWorkflowFactory3 {
  private final PaymentFlowFactory factory;

  PaymentFlowProviderFactory(PaymentFlowFactory factory) {
    this.factory = factory;
  }
  @Override
  public FullEmvPaymentWorkflow createWorkflow(ReceiptIccApplier receiptIccApplier) {
    return factory.createFlow(receiptIccApplier);
  }

  /**
   * InstanceFactory returns this one wrapper on every get, so all callers share one factory.
   */
  public static Provider<PaymentWorkflowFactory3> create(PaymentFlowFactory factory) {
    return InstanceFactory.create(new PaymentFlowProviderFactory(factory));
  }
}
