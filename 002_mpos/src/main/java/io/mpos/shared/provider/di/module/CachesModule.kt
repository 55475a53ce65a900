/*
 * Provides the SDK-wide in-memory caches for merchant secrets and feature-toggle overrides, one of
 * each per SdkComponent.
 */
package io.mpos.shared.provider.di.module

import dagger.Module
import dagger.Provides

import io.mpos.cache.CacheableMerchantSecret
import io.mpos.cache.MemoryCache
import io.mpos.cache.memoryCache
import io.mpos.featuretoggles.FeatureToggle
import io.mpos.shared.helper.SdkBuildType

import javax.inject.Singleton

@Module
class CachesModule {

    @Singleton
    @Provides
    fun merchantMemCache(): MemoryCache<String, CacheableMerchantSecret> {
        return memoryCache("Merchant-Mem")
    }

    @Singleton
    @Provides
    fun featureToggleOverrideMemCache(sdkBuildType: SdkBuildType): MemoryCache<FeatureToggle, Boolean> {
        // Debug builds get a named memory cache for overrides; every other build gets a
        // ReleaseFeatureTogglesManagerModule instance instead.
        return if (sdkBuildType.isDebugBuild) {
            memoryCache("FT-OverrideMemCache")
        } else {
            ReleaseFeatureTogglesManagerModule()
        }
    }
}
