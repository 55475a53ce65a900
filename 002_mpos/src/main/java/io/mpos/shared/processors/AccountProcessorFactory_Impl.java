/*
 * Implements AccountProcessorFactory by forwarding each create(mode) call to an
 * AccountProcessor_Factory, which builds the processor for that mode. Both static methods wrap a
 * new instance in an InstanceFactory, so the Dagger provider they return gives back that one
 * instance on every get.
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
  public AccountProcessor create(ProviderMode mode) {
    return delegateFactory.get(mode);
  }

  public static Provider<AccountProcessorFactory> create(
      AccountProcessor_Factory delegateFactory) {
    return InstanceFactory.create(new AccountProcessorFactory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<AccountProcessorFactory> createFactoryProvider(
      AccountProcessor_Factory delegateFactory) {
    return InstanceFactory.create(new AccountProcessorFactory_Impl(delegateFactory));
  }
}
