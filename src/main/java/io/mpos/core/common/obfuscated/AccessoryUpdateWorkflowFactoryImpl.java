/*
 * Adapts AccessoryUpdateWorkflow_Factory to PaymentWorkflowFactory by passing the three per-call
 * arguments straight through to its create.
 */
package io.mpos.core.common.obfuscated;

import dagger.internal.DaggerGenerated;
import dagger.internal.InstanceFactory;

import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;

import javax.inject.Provider;

@DaggerGenerated
public final class AccessoryUpdateWorkflowFactoryImpl implements PaymentWorkflowFactory {
  private final AccessoryUpdateWorkflow_Factory factory;

  AccessoryUpdateWorkflowFactoryImpl(AccessoryUpdateWorkflow_Factory factory) {
    this.factory = factory;
  }

  @Override
  public AccessoryUpdateWorkflow create(
      AccessoryOperations accessoryOperations,
      AbstractPaymentAccessory abstractPaymentAccessory,
      AccessoryUpdateCheckWorkflow accessoryUpdateCheckWorkflow) {
    return factory.create(accessoryOperations, abstractPaymentAccessory, accessoryUpdateCheckWorkflow);
  }

  /**
   * Wraps a single adapter in a Dagger InstanceFactory, so the provider returns that same adapter
   * on every get().
   */
  public static Provider<PaymentWorkflowFactory> create(AccessoryUpdateWorkflow_Factory factory) {
    return InstanceFactory.create(new AccessoryUpdateWorkflowFactoryImpl(factory));
  }
}
