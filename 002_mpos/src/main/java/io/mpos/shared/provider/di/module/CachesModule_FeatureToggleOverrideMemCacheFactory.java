/*
 * Dagger factory for the in-memory cache of feature toggle overrides, a MemoryCache keyed by
 * FeatureToggle with Boolean values. get() resolves the SdkBuildType first and hands it to the
 * module's featureToggleOverrideMemCache method, so the cache built can depend on the build type.
 * A null result is rejected with a NullPointerException.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.cache.MemoryCache;
import io.mpos.featuretoggles.FeatureToggle;
import io.mpos.shared.helper.SdkBuildType;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class CachesModule_FeatureToggleOverrideMemCacheFactory implements Factory<MemoryCache<FeatureToggle, Boolean>> {
  private final CachesModule module;

  private final Provider<SdkBuildType> sdkBuildTypeProvider;

  private CachesModule_FeatureToggleOverrideMemCacheFactory(CachesModule module,
      Provider<SdkBuildType> sdkBuildTypeProvider) {
    this.module = module;
    this.sdkBuildTypeProvider = sdkBuildTypeProvider;
  }

  @Override
  public MemoryCache<FeatureToggle, Boolean> get() {
    // The build type is resolved anew on each get() and no cache instance is held here, so
    // single-instance behaviour under the Singleton scope comes from outside this class.
    return featureToggleOverrideMemCache(module, sdkBuildTypeProvider.get());
  }

  public static CachesModule_FeatureToggleOverrideMemCacheFactory create(CachesModule module,
      Provider<SdkBuildType> sdkBuildTypeProvider) {
    return new CachesModule_FeatureToggleOverrideMemCacheFactory(module, sdkBuildTypeProvider);
  }

  public static MemoryCache<FeatureToggle, Boolean> featureToggleOverrideMemCache(
      CachesModule instance, SdkBuildType sdkBuildType) {
    return Preconditions.checkNotNullFromProvides(instance.featureToggleOverrideMemCache(sdkBuildType));
  }
}
