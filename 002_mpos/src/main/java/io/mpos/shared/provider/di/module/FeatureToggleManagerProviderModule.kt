/*
 * Supplies the feature-toggle manager provider to the dependency graph, with one instance per
 * provider scope. The provider is built from storage, the backend API, the build type and an
 * in-memory override cache.
 */
package io.mpos.shared.provider.di.module

import dagger.Module
import dagger.Provides
import io.mpos.backend.api.SdkBackendApi
import io.mpos.cache.MemoryCache
import io.mpos.core.common.obfuscated.FeatureToggleManagerProviderImpl
import io.mpos.featuretoggles.FeatureToggle
import io.mpos.featuretoggles.FeatureToggleManagerProvider
import io.mpos.featuretoggles.Storage
import io.mpos.shared.helper.SdkBuildType
import io.mpos.shared.provider.di.ProviderScope

@Module
internal open class FeatureToggleManagerProviderModule {

    @ProviderScope
    @Provides
    open fun storage(): Storage = throw NotImplementedError("Provide native platform implementation")

    @ProviderScope
    @Provides
    open fun provideFeatureToggleManagerProvider(
        overrideMemCache: MemoryCache<FeatureToggle, Boolean>,
        sdkBuildType: SdkBuildType,
        backendApi: SdkBackendApi,
        storage: Storage,
    ): FeatureToggleManagerProvider =
        FeatureToggleManagerProviderImpl(
            storage = storage,
            backendApi = backendApi,
            sdkBuildType = sdkBuildType,
            overrideMemCache = overrideMemCache,
        )
}
