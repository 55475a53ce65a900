/*
 * Supplies the in-memory cache keyed by String that holds CacheableMerchantSecret values, built by
 * the module's merchantMemCache method with no inputs. Each get() asks the module anew, so sharing
 * one cache across consumers depends on the singleton scope being applied where this factory is
 * used.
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

  public CachesModule_MerchantMemCacheFactory(CachesModule module) {
    this.module = module;
  }

  @Override
  public MemoryCache<String, CacheableMerchantSecret> get() {
    return merchantMemCache(module);
  }

  public static CachesModule_MerchantMemCacheFactory create(CachesModule module) {
    return new CachesModule_MerchantMemCacheFactory(module);
  }

  public static MemoryCache<String, CacheableMerchantSecret> merchantMemCache(CachesModule instance) {
    // Rejects a null cache with NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.merchantMemCache());
  }
}
