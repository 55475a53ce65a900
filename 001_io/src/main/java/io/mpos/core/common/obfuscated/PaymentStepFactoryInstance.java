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
  private final PaymentStepFactoryProvider delegateFactory;

  PaymentStepFactoryInstance(PaymentStepFactoryProvider delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public AccessoryInfoWorkflow create(PaymentAccessory paymentAccessory) {
    return delegateFactory.get(paymentAccessory);
  }

  public static Provider<PaymentAccessoryFactory> create(PaymentStepFactoryProvider delegateFactory) {
    return InstanceFactory.create(new PaymentStepFactoryInstance(delegateFactory));
  }
}
