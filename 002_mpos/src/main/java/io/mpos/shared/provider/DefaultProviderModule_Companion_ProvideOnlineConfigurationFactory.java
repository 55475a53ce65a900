/*
 * Dagger factory that supplies the OnlineConfiguration. Each get() takes a DefaultProvider from
 * the injected provider and returns what
 * DefaultProviderModule.Companion.provideOnlineConfiguration gives for it. The static method does
 * the same work without a factory, and create() wraps the dependency provider.
 */
package io.mpos.shared.provider;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.shared.provider.configuration.OnlineConfiguration;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings("deprecation")
public final class DefaultProviderModule_Companion_ProvideOnlineConfigurationFactory implements Factory<OnlineConfiguration> {
  /**
   * Resolved again on every get(). This factory holds no configuration between calls.
   */
  private final Provider<DefaultProvider> defaultProvider;

  private DefaultProviderModule_Companion_ProvideOnlineConfigurationFactory(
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
    // Throws if the module returns null, so an OnlineConfiguration is never injected as null.
    return Preconditions.checkNotNullFromProvides(DefaultProviderModule.Companion.provideOnlineConfiguration(defaultProvider));
  }
}
