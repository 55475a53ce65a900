/*
 * Adapts a per-call factory to the ForceVoidTransactionServiceFactory interface. Callers pass
 * ProviderOptions at runtime, while the device information and HTTP wrapper come from injection.
 * Each create call forwards to the delegate and yields a new service. The static create methods
 * wrap one adapter in a provider that returns that same adapter on every get.
 */
package io.mpos.shared.network.services;

import dagger.internal.DaggerGenerated;
import dagger.internal.InstanceFactory;

import io.mpos.provider.ProviderOptions;

import javax.inject.Provider;

@DaggerGenerated
public final class ForceVoidTransactionServiceFactory_Impl implements ForceVoidTransactionServiceFactory {
  private final ForceVoidTransactionService_Factory delegateFactory;

  ForceVoidTransactionServiceFactory_Impl(ForceVoidTransactionService_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public ForceVoidTransactionService create(ProviderOptions options) {
    return delegateFactory.get(options);
  }

  public static Provider<ForceVoidTransactionServiceFactory> create(
      ForceVoidTransactionService_Factory delegateFactory) {
    return InstanceFactory.create(new ForceVoidTransactionServiceFactory_Impl(delegateFactory));
  }

  /**
   * Builds the same adapter as the method above and differs only in returning Dagger's own
   * Provider type instead of javax.inject.Provider.
   */
  public static dagger.internal.Provider<ForceVoidTransactionServiceFactory> createFactoryProvider(
      ForceVoidTransactionService_Factory delegateFactory) {
    return InstanceFactory.create(new ForceVoidTransactionServiceFactory_Impl(delegateFactory));
  }
}
