/*
 * Turns CachesModule.merchantMemCache into a Factory for a String-keyed MemoryCache of
 * CacheableMerchantSecret, with Singleton recorded as its scope. get delegates to the static
 * merchantMemCache, using the module instance given to create.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.cache.CacheableMerchantSecret;
import io.mpos.cache.MemoryCache;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class CachesModule_MerchantMemCacheFactory implements Factory<MemoryCache<String, CacheableMerchantSecret>> {
  private final CachesModule module;

  private CachesModule_MerchantMemCacheFactory(CachesModule module) {
    this.module = module;
  }

  @Override
  public MemoryCache<String, CacheableMerchantSecret> get() {
    return merchantMemCache(module);
  }

  public static CachesModule_MerchantMemCacheFactory create(CachesModule module) {
    return new CachesModule_MerchantMemCacheFactory(module);
  }

  /**
   * Each call runs the module method again. A null return raises a NullPointerException rather
   * than reaching callers.
   */
  public static MemoryCache<String, CacheableMerchantSecret> merchantMemCache(CachesModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.merchantMemCache());
  }
}
