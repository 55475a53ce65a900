/*
 * Adapts AccessoryStatusWorkflowCreator to the PaymentAccessoryFactory interface, so callers
 * holding that interface can ask for one workflow per accessory. The static create method wraps a
 * single adapter in a Provider.
 */
package io.mpos.core.common.obfuscated;

import dagger.internal.DaggerGenerated;
import dagger.internal.InstanceFactory;

import io.mpos.accessories.payment.PaymentAccessory;

import javax.inject.Provider;

@DaggerGenerated
public final class AccessoryStatusWorkflowFactoryImpl implements PaymentAccessoryFactory {
  private final AccessoryStatusWorkflowCreator creator;

  AccessoryStatusWorkflowFactoryImpl(AccessoryStatusWorkflowCreator creator) {
    this.creator = creator;
  }

  @Override
  public AccessoryInfoWorkflow create(PaymentAccessory paymentAccessory) {
    // The adapter instance is shared, but each call still yields a new AccessoryInfoWorkflow
    // through the creator.
    return creator.createStatusWorkflow(paymentAccessory);
  }

  public static Provider<PaymentAccessoryFactory> create(
      AccessoryStatusWorkflowCreator creator) {
    // The wrapper is created once here, and every get() returns that same object.
    return InstanceFactory.create(new AccessoryStatusWorkflowFactoryImpl(creator));
  }
}
