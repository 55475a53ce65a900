/*
 * Implements the assisted factory interface by passing each requested provider mode to the
 * generated AccountProcessor factory. The static create wraps one such instance so the returned
 * provider hands back that single object.
 */
package io.mpos.shared.processors;

import dagger.internal.DaggerGenerated;
import dagger.internal.InstanceFactory;

import io.mpos.provider.ProviderMode;

import javax.inject.Provider;

@DaggerGenerated
public final class AccountProcessorFactory_Impl implements AccountProcessorFactory {
  private final AccountProcessor_Factory delegateFactory;

  AccountProcessorFactory_Impl(AccountProcessor_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public AccountProcessor create(ProviderMode providerMode) {
    return delegateFactory.get(providerMode);
  }

  public static Provider<AccountProcessorFactory> create(AccountProcessor_Factory delegateFactory) {
    return InstanceFactory.create(new AccountProcessorFactory_Impl(delegateFactory));
  }
}
