/*
 * Assembles the singleton FeatureToggleManagerProvider from the merchant secret cache, the toggle
 * override cache, the build type, the backend API and a platform Storage. storage() throws here,
 * so a platform subclass must override it before this provider can be obtained.
 */
package io.mpos.shared.provider.di.module

import dagger.Module
import dagger.Provides
import io.mpos.backend.api.SdkBackendApi
import io.mpos.cache.CacheableMerchantSecret
import io.mpos.cache.MemoryCache
import io.mpos.core.common.obfuscated.FeatureToggleManagerProviderImpl
import io.mpos.featuretoggles.FeatureToggle
import io.mpos.featuretoggles.FeatureToggleManagerProvider
import io.mpos.featuretoggles.Storage
import io.mpos.shared.helper.SdkBuildType
import javax.inject.Singleton

@Module
open class FeatureToggleManagerProviderModule {

    @Provides
    @Singleton
    open fun storage(): Storage {
        throw NotImplementedError("Provide native platform implementation")
    }

    @Provides
    @Singleton
    open fun provideFeatureToggleManagerProvider(
        merchantMemCache: MemoryCache<String, CacheableMerchantSecret>,
        overrideMemCache: MemoryCache<FeatureToggle, Boolean>,
        sdkBuildType: SdkBuildType,
        backendApi: SdkBackendApi,
        storage: Storage,
    ): FeatureToggleManagerProvider {
        // merchantMemCache is the same singleton cache that provideTransactionProvider writes
        // into, so this provider shares the secrets stored there under each merchant id.
        // overrideMemCache is the cache that CachesModule builds for the current build type.
        return FeatureToggleManagerProviderImpl(
            merchantMemCache = merchantMemCache,
            storage = storage,
            backendApi = backendApi,
            sdkBuildType = sdkBuildType,
            overrideMemCache = overrideMemCache
        )
    }
}
