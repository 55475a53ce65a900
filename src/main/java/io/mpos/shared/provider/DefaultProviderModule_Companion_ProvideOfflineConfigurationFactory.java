/*
 * Supplies the OfflineConfiguration held by or derived from a DefaultProvider. get() resolves the
 * DefaultProvider from its Provider, calls provideOfflineConfiguration on the module companion,
 * and passes the answer through a null check. Nothing is cached here, so every get() repeats both
 * steps.
 */
package io.mpos.shared.provider;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.shared.provider.configuration.OfflineConfiguration;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class DefaultProviderModule_Companion_ProvideOfflineConfigurationFactory implements Factory<OfflineConfiguration> {
  private final Provider<DefaultProvider> defaultProvider;

  public DefaultProviderModule_Companion_ProvideOfflineConfigurationFactory(
      Provider<DefaultProvider> defaultProvider) {
    this.defaultProvider = defaultProvider;
  }

  @Override
  public OfflineConfiguration get() {
    return provideOfflineConfiguration(defaultProvider.get());
  }

  public static DefaultProviderModule_Companion_ProvideOfflineConfigurationFactory create(
      Provider<DefaultProvider> defaultProvider) {
    return new DefaultProviderModule_Companion_ProvideOfflineConfigurationFactory(defaultProvider);
  }

  public static OfflineConfiguration provideOfflineConfiguration(DefaultProvider defaultProvider) {
    // Throws a NullPointerException if the companion yields null, so injection points never
    // receive a null OfflineConfiguration.
    return Preconditions.checkNotNullFromProvides(DefaultProviderModule.Companion.provideOfflineConfiguration(defaultProvider));
  }
}
