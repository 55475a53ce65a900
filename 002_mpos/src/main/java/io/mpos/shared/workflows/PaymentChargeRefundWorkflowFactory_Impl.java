/*
 * Implements PaymentChargeRefundWorkflowFactory by passing the two call-time arguments, the usable
 * interfaces and the quick-chip flag, to PaymentChargeRefundWorkflow_Factory, which adds the
 * injected dependencies. Each static method wraps one new implementation in an InstanceFactory,
 * whose get returns that same object every time. The two methods differ only in the Provider type
 * they declare.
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
      EnumSet<AbstractCardProcessingModule.ActiveInterface> usableInterfaces,
      boolean activateQuickChipIfAvailable) {
    return delegateFactory.get(usableInterfaces, activateQuickChipIfAvailable);
  }

  public static Provider<PaymentChargeRefundWorkflowFactory> create(
      PaymentChargeRefundWorkflow_Factory delegateFactory) {
    return InstanceFactory.create(new PaymentChargeRefundWorkflowFactory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<PaymentChargeRefundWorkflowFactory> createFactoryProvider(
      PaymentChargeRefundWorkflow_Factory delegateFactory) {
    return InstanceFactory.create(new PaymentChargeRefundWorkflowFactory_Impl(delegateFactory));
  }
}
