/*
 * Adapts OfflineTransactionFactoryFactory to the OfflineAccessoryFactory interface, so callers can
 * request one OfflineWhitelistCheck per payment accessory. provideFactory wraps a single adapter
 * in an InstanceFactory, so every get on the returned provider yields that same adapter.
 */
package io.mpos.core.common.obfuscated;

import dagger.internal.DaggerGenerated;
import dagger.internal.InstanceFactory;
import dagger.internal.Provider;

import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;

@DaggerGenerated
@SuppressWarnings({
  "unchecked",
  "rawtypes",
  "KotlinInternal",
  "KotlinInternalInJava"
})
public final class OfflineTransactionFactoryImpl implements OfflineAccessoryFactory {
  private final OfflineTransactionFactoryFactory offlineFactory;

  OfflineTransactionFactoryImpl(OfflineTransactionFactoryFactory offlineFactory) {
    this.offlineFactory = offlineFactory;
  }

  @Override
  public OfflineWhitelistCheck create(AbstractPaymentAccessory abstractPaymentAccessory) {
    return offlineFactory.createOfflinePayment(abstractPaymentAccessory);
  }

  public static Provider<OfflineAccessoryFactory> provideFactory(
      OfflineTransactionFactoryFactory offlineFactory) {
    return InstanceFactory.create(new OfflineTransactionFactoryImpl(offlineFactory));
  }
}
