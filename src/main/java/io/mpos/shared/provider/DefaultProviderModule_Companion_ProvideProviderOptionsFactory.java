/*
 * Derives ProviderOptions from an io.mpos.provider.Provider. get() resolves that Provider object
 * through the injected javax Provider and passes it to provideProviderOptions on the module
 * companion. A null result is rejected.
 */
package io.mpos.shared.provider;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.provider.ProviderOptions;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class DefaultProviderModule_Companion_ProvideProviderOptionsFactory implements Factory<ProviderOptions> {
  /**
   * io.mpos.provider.Provider is written out in full because javax.inject.Provider already holds
   * the simple name Provider in this file.
   */
  private final Provider<io.mpos.provider.Provider> providerProvider;

  public DefaultProviderModule_Companion_ProvideProviderOptionsFactory(
      Provider<io.mpos.provider.Provider> providerProvider) {
    this.providerProvider = providerProvider;
  }

  @Override
  public ProviderOptions get() {
    return provideProviderOptions(providerProvider.get());
  }

  public static DefaultProviderModule_Companion_ProvideProviderOptionsFactory create(
      Provider<io.mpos.provider.Provider> providerProvider) {
    return new DefaultProviderModule_Companion_ProvideProviderOptionsFactory(providerProvider);
  }

  public static ProviderOptions provideProviderOptions(io.mpos.provider.Provider provider) {
    // The companion's result is returned unchanged when it is not null. Otherwise this throws.
    return Preconditions.checkNotNullFromProvides(DefaultProviderModule.Companion.provideProviderOptions(provider));
  }
}
