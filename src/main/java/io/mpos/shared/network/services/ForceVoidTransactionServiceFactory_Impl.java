/*
 * Adapts a ForceVoidTransactionService_Factory to the ForceVoidTransactionServiceFactory
 * interface, so callers pass only ProviderOptions and the delegate supplies the other
 * dependencies.
 */
package io.mpos.shared.network.services;

import dagger.internal.DaggerGenerated;
import dagger.internal.InstanceFactory;

import io.mpos.provider.ProviderOptions;

import javax.inject.Provider;

@DaggerGenerated
public final class ForceVoidTransactionServiceFactory_Impl implements ForceVoidTransactionServiceFactory {
  private final ForceVoidTransactionService_Factory delegateFactory;

  ForceVoidTransactionServiceFactory_Impl(
      ForceVoidTransactionService_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public ForceVoidTransactionService create(ProviderOptions providerOptions) {
    return delegateFactory.get(providerOptions);
  }

  /**
   * Wraps one new adapter in an InstanceFactory, so every get on the returned Provider yields that
   * same adapter object.
   */
  public static Provider<ForceVoidTransactionServiceFactory> create(
      ForceVoidTransactionService_Factory delegateFactory) {
    return InstanceFactory.create(new ForceVoidTransactionServiceFactory_Impl(delegateFactory));
  }
}
