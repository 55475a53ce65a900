/*
 * Dagger factory for the AbstractMockProvider bound under the OfflineAccessoryProcessor qualifier,
 * which keeps it apart from the online accessory binding of the same type. Each get() takes a
 * DefaultProvider and passes it to
 * DefaultProviderModule.Companion.provideOfflineAccessoryProcessor. The static method gives the
 * same result without a factory instance.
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
@QualifierMetadata("io.mpos.shared.provider.di.OfflineAccessoryProcessor")
@DaggerGenerated
@SuppressWarnings("deprecation")
public final class DefaultProviderModule_Companion_ProvideOfflineAccessoryProcessorFactory implements Factory<AbstractMockProvider> {
  /**
   * Looked up on every get(), so this factory holds no processor of its own.
   */
  private final Provider<DefaultProvider> defaultProvider;

  private DefaultProviderModule_Companion_ProvideOfflineAccessoryProcessorFactory(
      Provider<DefaultProvider> defaultProvider) {
    this.defaultProvider = defaultProvider;
  }

  @Override
  public AbstractMockProvider get() {
    return provideOfflineAccessoryProcessor(defaultProvider.get());
  }

  public static DefaultProviderModule_Companion_ProvideOfflineAccessoryProcessorFactory create(
      Provider<DefaultProvider> defaultProvider) {
    return new DefaultProviderModule_Companion_ProvideOfflineAccessoryProcessorFactory(defaultProvider);
  }

  public static AbstractMockProvider provideOfflineAccessoryProcessor(
      DefaultProvider defaultProvider) {
    // Dagger's precondition check turns a null from the module into an exception instead of
    // injecting null.
    return Preconditions.checkNotNullFromProvides(DefaultProviderModule.Companion.provideOfflineAccessoryProcessor(defaultProvider));
  }
}
