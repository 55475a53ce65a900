/*
 * Implements OfflineAccessoryFactory by handing each accessory to
 * AccessoryGateFactoryProvider.createGate, which builds a new OfflineAccessoryCheck for it.
 */
package io.mpos.core.common.obfuscated;

import dagger.internal.DaggerGenerated;
import dagger.internal.InstanceFactory;

import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;

import javax.inject.Provider;

@DaggerGenerated
public final class AccessoryGateFactory implements OfflineAccessoryFactory {
  private final AccessoryGateFactoryProvider factory;

  AccessoryGateFactory(AccessoryGateFactoryProvider factory) {
    this.factory = factory;
  }

  @Override
  public OfflineAccessoryCheck create(AbstractPaymentAccessory accessory) {
    return factory.createGate(accessory);
  }

  /**
   * InstanceFactory wraps this one adapter, so every get() on the returned provider yields the
   * same object over the same AccessoryGateFactoryProvider.
   */
  public static Provider<OfflineAccessoryFactory> create(AccessoryGateFactoryProvider factory) {
    return InstanceFactory.create(new AccessoryGateFactory(factory));
  }
}
