/*
 * Dagger factory that supplies the OfflineConfiguration. Each get() takes a DefaultProvider from
 * the injected provider and returns what
 * DefaultProviderModule.Companion.provideOfflineConfiguration derives from it. create() wraps the
 * provider, and the static method can be called directly.
 */
package io.mpos.shared.provider;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.shared.provider.configuration.OfflineConfiguration;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings("deprecation")
public final class DefaultProviderModule_Companion_ProvideOfflineConfigurationFactory implements Factory<OfflineConfiguration> {
  /**
   * Resolved on each get() with no caching here, so every request may build its configuration from
   * a fresh provider lookup.
   */
  private final Provider<DefaultProvider> defaultProvider;

  private DefaultProviderModule_Companion_ProvideOfflineConfigurationFactory(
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
    // Fails with an exception if the module returns null, so injected configurations are never
    // null.
    return Preconditions.checkNotNullFromProvides(DefaultProviderModule.Companion.provideOfflineConfiguration(defaultProvider));
  }
}
