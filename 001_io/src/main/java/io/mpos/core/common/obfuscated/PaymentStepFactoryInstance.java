package io.mpos.core.common.obfuscated;

import dagger.internal.DaggerGenerated;
import dagger.internal.InstanceFactory;

import io.mpos.accessories.payment.PaymentAccessory;

import javax.inject.Provider;

/**
 * Exposes PaymentStepFactoryProvider through the PaymentAccessoryFactory interface.
 */
@DaggerGenerated
public final class PaymentStepFactoryInstance implements PaymentAccessoryFactory {
  private final PaymentStepFactoryProvider factory;

  PaymentStepFactoryInstance(PaymentStepFactoryProvider factory) {
    this.factory = factory;
  }

  @Override
  public AccessoryInfoWorkflow create(PaymentAccessory accessory) {
    return factory.createWorkflow(accessory);
  }

  public static Provider<PaymentAccessoryFactory> create(PaymentStepFactoryProvider factory) {
    return InstanceFactory.create(new PaymentStepFactoryInstance(factory));
  }
}
