/*
 * Builds ProviderOptions for Dagger injection. Each get() call pulls a fresh Provider from the
 * wrapped injector provider and hands it to the companion module's factory method.
 */
package io.mpos.shared.provider;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.provider.ProviderOptions;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class DefaultProviderModule_Companion_ProvideProviderOptionsFactory implements Factory<ProviderOptions> {
  /**
   * Consulted on every get(), so no result is cached here.
   */
  private final Provider<io.mpos.provider.Provider> providerProvider;

  private DefaultProviderModule_Companion_ProvideProviderOptionsFactory(
      Provider<io.mpos.provider.Provider> providerProvider) {
    this.providerProvider = providerProvider;
  }

  @Override
  public ProviderOptions get() {
    return provideProviderOptions(providerProvider.get());
  }

  /**
   * The constructor is private, so this is the only way to build the factory.
   */
  public static DefaultProviderModule_Companion_ProvideProviderOptionsFactory create(
      Provider<io.mpos.provider.Provider> providerProvider) {
    return new DefaultProviderModule_Companion_ProvideProviderOptionsFactory(providerProvider);
  }

  public static ProviderOptions provideProviderOptions(io.mpos.provider.Provider provider) {
    // Throws if the module method returns null.
    return Preconditions.checkNotNullFromProvides(DefaultProviderModule.Companion.provideProviderOptions(provider));
  }
}
