/*
 * Makes the WhitelistCache from a DefaultProvider available as a separate binding. get resolves
 * the DefaultProvider provider and calls provideWhitelistCache, which forwards to
 * DefaultProviderModule.Companion.provideWhitelistCache. It throws NullPointerException through
 * Preconditions.checkNotNullFromProvides when that returns null.
 */
package io.mpos.shared.provider;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.shared.cache.WhitelistCache;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class DefaultProviderModule_Companion_ProvideWhitelistCacheFactory implements Factory<WhitelistCache> {
  private final Provider<DefaultProvider> defaultProvider;

  private DefaultProviderModule_Companion_ProvideWhitelistCacheFactory(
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

  /**
   * A direct entry for callers that already hold a DefaultProvider; no caching happens here, so
   * repeated calls each consult the module.
   */
  public static WhitelistCache provideWhitelistCache(DefaultProvider defaultProvider) {
    return Preconditions.checkNotNullFromProvides(DefaultProviderModule.Companion.provideWhitelistCache(defaultProvider));
  }
}
