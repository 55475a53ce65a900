/*
 * Dagger factory for the WhitelistCache: get() pulls a DefaultProvider from the injected provider
 * and passes it through the static helper to
 * DefaultProviderModule.Companion.provideWhitelistCache, and that helper can also be called
 * directly.
 */
package io.mpos.shared.provider;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.shared.cache.WhitelistCache;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class DefaultProviderModule_Companion_ProvideWhitelistCacheFactory implements Factory<WhitelistCache> {
  private final Provider<DefaultProvider> defaultProvider;

  public DefaultProviderModule_Companion_ProvideWhitelistCacheFactory(
      Provider<DefaultProvider> defaultProvider) {
    this.defaultProvider = defaultProvider;
  }

  @Override
  public WhitelistCache get() {
    return provideWhitelistCache(defaultProvider.get());
  }

  public static DefaultProviderModule_Companion_ProvideWhitelistCacheFactory create(
      Provider<DefaultProvider> defaultProvider) {
    return new DefaultProviderModule_Companion_ProvideWhitelistCacheFactory(defaultProvider);
  }

  public static WhitelistCache provideWhitelistCache(DefaultProvider defaultProvider) {
    // A null result from the module method becomes a NullPointerException in
    // checkNotNullFromProvides instead of being returned.
    return Preconditions.checkNotNullFromProvides(DefaultProviderModule.Companion.provideWhitelistCache(defaultProvider));
  }
}
