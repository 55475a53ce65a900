/*
 * Adapts AccessoryUpdateCheckWorkflow_Factory to the AccessoryUpdateCheckWorkflowFactory
 * interface, forwarding the operations and accessory without change and returning whatever
 * workflow the wrapped factory builds.
 */
package io.mpos.core.common.obfuscated;

import dagger.internal.DaggerGenerated;
import dagger.internal.InstanceFactory;

import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;

import javax.inject.Provider;

/**
 * Exposes AccessoryUpdateCheckWorkflow_Factory through the AccessoryUpdateCheckWorkflowFactory interface.
 */
@DaggerGenerated
public final class PaymentWorkflowCreator implements AccessoryUpdateCheckWorkflowFactory {
  private final AccessoryUpdateCheckWorkflow_Factory factory;

  PaymentWorkflowCreator(AccessoryUpdateCheckWorkflow_Factory factory) {
    this.factory = factory;
  }

  @Override
  public AccessoryUpdateCheckWorkflow createWorkflow(AccessoryOperations accessoryOperations,
      AbstractPaymentAccessory accessory) {
    return factory.createWorkflow(accessoryOperations, accessory);
  }

  /**
   * Wraps one adapter in InstanceFactory, so the returned provider hands out the same object on
   * every get().
   */
  public static Provider<AccessoryUpdateCheckWorkflowFactory> create(AccessoryUpdateCheckWorkflow_Factory factory) {
    return InstanceFactory.create(new PaymentWorkflowCreator(factory));
  }
}
