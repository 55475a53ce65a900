/*
 * Implements PaymentChargeRefundWorkflowFactory by forwarding the caller's interface set and
 * quick-chip flag to PaymentChargeRefundWorkflow_Factory, which supplies the injected
 * dependencies. The static create wraps a single instance in an InstanceFactory, so every request
 * returns that same factory object.
 */
package io.mpos.shared.workflows;

import dagger.internal.DaggerGenerated;
import dagger.internal.InstanceFactory;

import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;

import java.util.EnumSet;

import javax.inject.Provider;

@DaggerGenerated
public final class PaymentChargeRefundWorkflowFactory_Impl implements PaymentChargeRefundWorkflowFactory {
  private final PaymentChargeRefundWorkflow_Factory delegateFactory;

  PaymentChargeRefundWorkflowFactory_Impl(PaymentChargeRefundWorkflow_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public PaymentChargeRefundWorkflow create(
      EnumSet<AbstractCardProcessingModule.ActiveInterface> interfaces, boolean quickChipEnabled) {
    return delegateFactory.get(interfaces, quickChipEnabled);
  }

  public static Provider<PaymentChargeRefundWorkflowFactory> create(PaymentChargeRefundWorkflow_Factory delegateFactory) {
    return InstanceFactory.create(new PaymentChargeRefundWorkflowFactory_Impl(delegateFactory));
  }
}
