/*
 * Supplies AccessoryWorkflowFactory instances for Dagger by resolving its five factory
 * dependencies from providers. get and createInstance build through newInstance, while the static
 * create builds the provider itself from the five provider references. Field order is fixed and
 * must match the AccessoryWorkflowFactory constructor: offline, update-check, update,
 * authentication, then accessory-info factory.
 */
package io.mpos.core.common.obfuscated;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("io.mpos.shared.provider.di.ProviderScope")
@QualifierMetadata
@DaggerGenerated
public final class AccessoryWorkflowFactoryProvider implements
    Factory<AccessoryWorkflowFactory> {
  private final Provider<OfflineAccessoryFactory> offlineAccessoryFactory;

  private final Provider<AccessoryUpdateCheckWorkflowFactory> updateCheckWorkflowFactory;

  private final Provider<PaymentWorkflowFactory> paymentWorkflowFactory;

  private final Provider<PaymentFlowFactory> paymentFlowFactory;

  private final Provider<PaymentAccessoryFactory> paymentAccessoryFactory;

  public AccessoryWorkflowFactoryProvider(
      Provider<OfflineAccessoryFactory> offlineAccessoryFactory,
      Provider<AccessoryUpdateCheckWorkflowFactory> updateCheckWorkflowFactory,
      Provider<PaymentWorkflowFactory> paymentWorkflowFactory,
      Provider<PaymentFlowFactory> paymentFlowFactory,
      Provider<PaymentAccessoryFactory> paymentAccessoryFactory) {
    this.offlineAccessoryFactory = offlineAccessoryFactory;
    this.updateCheckWorkflowFactory = updateCheckWorkflowFactory;
    this.paymentWorkflowFactory = paymentWorkflowFactory;
    this.paymentFlowFactory = paymentFlowFactory;
    this.paymentAccessoryFactory = paymentAccessoryFactory;
  }

  @Override
  public AccessoryWorkflowFactory get() {
    return createInstance();
  }

  /**
   * Calls get() on all five providers in field order on every invocation, so any provider that
   * creates objects creates them again here.
   */
  public AccessoryWorkflowFactory createInstance() {
    return newInstance(offlineAccessoryFactory.get(), updateCheckWorkflowFactory.get(), paymentWorkflowFactory.get(), paymentFlowFactory.get(), paymentAccessoryFactory.get());
  }

  /**
   * Stores the five providers without resolving them; nothing is fetched until get or
   * createInstance runs.
   */
  public static AccessoryWorkflowFactoryProvider create(
      Provider<OfflineAccessoryFactory> offlineAccessoryFactory,
      Provider<AccessoryUpdateCheckWorkflowFactory> updateCheckWorkflowFactory,
      Provider<PaymentWorkflowFactory> paymentWorkflowFactory,
      Provider<PaymentFlowFactory> paymentFlowFactory,
      Provider<PaymentAccessoryFactory> paymentAccessoryFactory) {
    return new AccessoryWorkflowFactoryProvider(offlineAccessoryFactory, updateCheckWorkflowFactory, paymentWorkflowFactory, paymentFlowFactory, paymentAccessoryFactory);
  }

  /**
   * Direct construction path with already resolved dependencies, bypassing the providers entirely.
   */
  public static AccessoryWorkflowFactory newInstance(
      OfflineAccessoryFactory offlineAccessoryFactory,
      AccessoryUpdateCheckWorkflowFactory updateCheckWorkflowFactory,
      PaymentWorkflowFactory paymentWorkflowFactory, PaymentFlowFactory paymentFlowFactory,
      PaymentAccessoryFactory paymentAccessoryFactory) {
    return new AccessoryWorkflowFactory(offlineAccessoryFactory, updateCheckWorkflowFactory, paymentWorkflowFactory, paymentFlowFactory, paymentAccessoryFactory);
  }
}
