/*
 * Dagger factory for the AbstractMockProvider bound under the AccessoryProcessor qualifier. Each
 * get() takes a DefaultProvider from the injected provider and hands it to
 * DefaultProviderModule.Companion.provideAccessoryProcessor. create() wraps the dependency
 * provider, and the static provide method can be called without any factory instance.
 */
package io.mpos.shared.provider;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.core.common.obfuscated.AbstractMockProvider;

@ScopeMetadata
@QualifierMetadata("io.mpos.shared.provider.di.AccessoryProcessor")
@DaggerGenerated
@SuppressWarnings("deprecation")
public final class DefaultProviderModule_Companion_ProvideAccessoryProcessorFactory implements Factory<AbstractMockProvider> {
  /**
   * Queried on every get() with no caching here, so any reuse of the DefaultProvider depends on
   * that provider's own binding.
   */
  private final Provider<DefaultProvider> defaultProvider;

  private DefaultProviderModule_Companion_ProvideAccessoryProcessorFactory(
      Provider<DefaultProvider> defaultProvider) {
    this.defaultProvider = defaultProvider;
  }

  @Override
  public AbstractMockProvider get() {
    return provideAccessoryProcessor(defaultProvider.get());
  }

  public static DefaultProviderModule_Companion_ProvideAccessoryProcessorFactory create(
      Provider<DefaultProvider> defaultProvider) {
    return new DefaultProviderModule_Companion_ProvideAccessoryProcessorFactory(defaultProvider);
  }

  public static AbstractMockProvider provideAccessoryProcessor(DefaultProvider defaultProvider) {
    // checkNotNullFromProvides throws if the module method returns null, so consumers never
    // receive a null processor.
    return Preconditions.checkNotNullFromProvides(DefaultProviderModule.Companion.provideAccessoryProcessor(defaultProvider));
  }
}
