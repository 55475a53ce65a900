/*
 * Builds one feature toggle manager per merchant id and provider mode, and caches it. On a cache
 * miss it wires a storage gateway over merchant records, a server gateway over the merchant secret
 * cache and backend API, and a sync feature seeded with toggles already persisted for that
 * merchant and mode. It wraps these in a store and starts a sync. In debug builds it also wraps
 * the store in a debug manager backed by the override cache, then caches the result so later calls
 * for the same pair reuse it.
 */
package io.mpos.core.common.obfuscated

import io.mpos.backend.api.SdkBackendApi
import io.mpos.cache.CacheableMerchantSecret
import io.mpos.cache.MemoryCache
import io.mpos.cache.memoryCache
import io.mpos.featureScope
import io.mpos.featuretoggles.FeatureToggle
import io.mpos.featuretoggles.FeatureToggleManager
import io.mpos.featuretoggles.FeatureToggleManagerProvider
import io.mpos.featuretoggles.Storage
import io.mpos.gatewayScope
import io.mpos.provider.ProviderMode
import io.mpos.shared.helper.SdkBuildType
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.plus

internal class FeatureToggleManagerProviderImpl(
    private val merchantMemCache: MemoryCache<String, CacheableMerchantSecret>,
    private val storage: Storage,
    private val backendApi: SdkBackendApi,
    private val sdkBuildType: SdkBuildType,
    private val overrideMemCache: MemoryCache<FeatureToggle, Boolean>,
) : FeatureToggleManagerProvider {

    /**
     * Keyed by the merchant and mode pair, so one merchant in two provider modes gets two
     * independent managers.
     */
    private val managerCache = memoryCache<Pair<String, ProviderMode>, FeatureToggleManager>("FTM-MemCache", featureScope)

    override suspend fun provide(merchantId: String, providerMode: ProviderMode): FeatureToggleManager {
        return managerCache.getSafe(merchantId to providerMode) ?: run {

            val merchantRecordsStorage = MerchantRecordsStorage(storage)

            val storageGateway = StorageGateway(merchantRecordsStorage, gatewayScope + CoroutineName("StorageGateway"))

            val serverGateway = FeatureToggleGateway(
                    memoryCache = merchantMemCache,
                    backendApi = backendApi,
                    scope = gatewayScope + CoroutineName("ServerGateway")
            )

            // The starting state comes from local storage, so the manager holds the last persisted
            // toggles before any server response arrives.
            val state = FeatureToggleState(
                featureToggles = merchantRecordsStorage.loadFeatureToggles(merchantId, providerMode)
            )

            val featureManager = FeatureToggleSyncFeature(
                    initialState = state,
                    storageGateway = storageGateway,
                    serverGateway = serverGateway,
                    scope = featureScope + CoroutineName("FeatureToggle")
            )

            FeatureToggleStore(
                    feature = featureManager
            ).run {
                // Sync is started for this exact merchant and mode before the manager is returned
                // or cached.
                sync(merchantId, providerMode)

                if (sdkBuildType.isDebugBuild) {
                    DebugFeatureToggleManager(
                            featureToggleManagerRelease = this,
                            overrideMemCache
                    )
                } else this
            }.also {
                // Caches whichever object the block produced, so in debug builds later lookups
                // also get the debug wrapper.
                managerCache.putSafe(merchantId to providerMode, it)
            }
        }
    }
}
