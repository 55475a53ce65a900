/*
 * Builds the in-memory cache that maps each FeatureToggle to a Boolean, with the module choosing
 * its setup from the SDK build type. The build type is pulled from its provider on each get() and
 * then passed to the module method. Nothing is cached in this class, so the singleton scope
 * recorded above is not enforced here.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.cache.MemoryCache;
import io.mpos.featuretoggles.FeatureToggle;
import io.mpos.shared.helper.SdkBuildType;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class CachesModule_FeatureToggleOverrideMemCacheFactory implements Factory<MemoryCache<FeatureToggle, Boolean>> {
  private final CachesModule module;

  private final Provider<SdkBuildType> sdkBuildTypeProvider;

  public CachesModule_FeatureToggleOverrideMemCacheFactory(CachesModule module,
      Provider<SdkBuildType> sdkBuildTypeProvider) {
    this.module = module;
    this.sdkBuildTypeProvider = sdkBuildTypeProvider;
  }

  @Override
  public MemoryCache<FeatureToggle, Boolean> get() {
    return featureToggleOverrideMemCache(module, sdkBuildTypeProvider.get());
  }

  public static CachesModule_FeatureToggleOverrideMemCacheFactory create(CachesModule module,
      Provider<SdkBuildType> sdkBuildTypeProvider) {
    return new CachesModule_FeatureToggleOverrideMemCacheFactory(module, sdkBuildTypeProvider);
  }

  public static MemoryCache<FeatureToggle, Boolean> featureToggleOverrideMemCache(
      CachesModule instance, SdkBuildType sdkBuildType) {
    // A null cache from the module ends in NullPointerException; an empty but non-null cache
    // passes the check.
    return Preconditions.checkNotNullFromProvides(instance.featureToggleOverrideMemCache(sdkBuildType));
  }
}
