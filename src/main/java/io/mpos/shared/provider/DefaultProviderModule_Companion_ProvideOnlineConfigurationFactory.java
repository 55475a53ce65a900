/*
 * Supplies the OnlineConfiguration that the module companion reads from a DefaultProvider. get()
 * resolves the DefaultProvider each time, forwards it to provideOnlineConfiguration, and refuses a
 * null result. No scope is recorded, so no instance is kept between calls.
 */
package io.mpos.shared.provider;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.shared.provider.configuration.OnlineConfiguration;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class DefaultProviderModule_Companion_ProvideOnlineConfigurationFactory implements Factory<OnlineConfiguration> {
  private final Provider<DefaultProvider> defaultProvider;

  public DefaultProviderModule_Companion_ProvideOnlineConfigurationFactory(
      Provider<DefaultProvider> defaultProvider) {
    this.defaultProvider = defaultProvider;
  }

  @Override
  public OnlineConfiguration get() {
    return provideOnlineConfiguration(defaultProvider.get());
  }

  public static DefaultProviderModule_Companion_ProvideOnlineConfigurationFactory create(
      Provider<DefaultProvider> defaultProvider) {
    return new DefaultProviderModule_Companion_ProvideOnlineConfigurationFactory(defaultProvider);
  }

  public static OnlineConfiguration provideOnlineConfiguration(DefaultProvider defaultProvider) {
    // A null from the companion ends in a NullPointerException instead of a null
    // OnlineConfiguration.
    return Preconditions.checkNotNullFromProvides(DefaultProviderModule.Companion.provideOnlineConfiguration(defaultProvider));
  }
}
