/*
 * Adapts SydatraAccountsProcessorModuleFactory to the ProviderFactory interface. Callers create a
 * processor by supplying only a ProviderMode, while the remaining dependencies come from the
 * wrapped factory's providers.
 */
package io.mpos.core.common.obfuscated;

import dagger.internal.DaggerGenerated;
import dagger.internal.InstanceFactory;

import io.mpos.provider.ProviderMode;

import javax.inject.Provider;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SydatraAccountsProcessorAssistedFactory implements ProviderFactory {
  private final SydatraAccountsProcessorModuleFactory sydatraAccountsProcessorModuleFactory;

  SydatraAccountsProcessorAssistedFactory(
      SydatraAccountsProcessorModuleFactory sydatraAccountsProcessorModuleFactory) {
    this.sydatraAccountsProcessorModuleFactory = sydatraAccountsProcessorModuleFactory;
  }

  @Override
  public SydatraAccountsProcessor create(ProviderMode providerMode) {
    // Delegates fully, so each call yields a new processor built with the given mode.
    return sydatraAccountsProcessorModuleFactory.provide(providerMode);
  }

  // Wraps a single new adapter in a Provider that returns that same instance on every get().
  public static Provider<ProviderFactory> create(
      SydatraAccountsProcessorModuleFactory sydatraAccountsProcessorModuleFactory) {
    return InstanceFactory.create(new SydatraAccountsProcessorAssistedFactory(sydatraAccountsProcessorModuleFactory));
  }
}
