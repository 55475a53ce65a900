package io.mpos.core.common.obfuscated;

import dagger.internal.DaggerGenerated;
import dagger.internal.InstanceFactory;
import dagger.internal.Provider;

import io.mpos.accessories.payment.PaymentAccessory;

@DaggerGenerated
public final class AccessoryStatusWorkflowFactoryImpl implements PaymentAccessoryWorkflowFactory {
  private final AccessoryStatusWorkflowCreator creator;

  AccessoryStatusWorkflowFactoryImpl(AccessoryStatusWorkflowCreator creator) {
    this.creator = creator;
  }

  @Override
  public AccessoryStatusWorkflow create(PaymentAccessory paymentAccessory) {
    return creator.createStatusWorkflow(paymentAccessory);
  }

  public static Provider<PaymentAccessoryWorkflowFactory> create(
      AccessoryStatusWorkflowCreator creator) {
    // The wrapper is created once here, and every get() returns that same object.
    return InstanceFactory.create(new AccessoryStatusWorkflowFactoryImpl(creator));
  }
}
