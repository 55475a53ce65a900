/*
 * Provides two singleton caches: the merchant secret cache, which the payment gateways and the
 * feature toggle provider share, and the feature toggle override cache.
 */
package io.mpos.shared.provider.di.module

import dagger.Module
import dagger.Provides
import io.mpos.cache.CacheableMerchantSecret
import io.mpos.cache.MemoryCache
import io.mpos.cache.memoryCache
import io.mpos.featureScope
import io.mpos.featuretoggles.FeatureToggle
import io.mpos.shared.helper.SdkBuildType
import javax.inject.Singleton

@Module
class CachesModule {

    @Singleton
    @Provides
    fun merchantMemCache(): MemoryCache<String, CacheableMerchantSecret> {
        return memoryCache("Merchant-Mem", featureScope)
    }

    @Singleton
    @Provides
    fun featureToggleOverrideMemCache(
        sdkBuildType: SdkBuildType,
    ): MemoryCache<FeatureToggle, Boolean> = if (sdkBuildType.isDebugBuild) {
        // In debug builds, toggle overrides are kept in a memory cache named FT-OverrideMemCache
        // that runs on featureScope.
        memoryCache(name = "FT-OverrideMemCache", scope = featureScope)
    } else {
        ReleaseFeatureTogglesManagerModule()
    }

}
