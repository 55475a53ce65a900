/*
 * Builds and caches one feature toggle manager per merchant and provider mode. On a cache miss it
 * wraps the injected storage in a settings store and a storage gateway, adds a backend startup
 * gateway, and seeds a State with the keys already stored for that merchant and mode. These go
 * into a ToggleFeature, which FeatureToggleManagerImpl wraps. The new manager is synced before it
 * is cached and returned. In debug builds it is also wrapped so the shared override cache can
 * change toggle values.
 */
package io.mpos.core.common.obfuscated

import io.mpos.backend.api.SdkBackendApi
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
    private val storage: Storage,
    private val backendApi: SdkBackendApi,
    private val buildType: SdkBuildType,
    private val overrideMemCache: MemoryCache<FeatureToggle, Boolean>,
) : FeatureToggleManagerProvider {

    /**
     * The key pairs merchant id with provider mode, so one merchant gets a separate manager in
     * each mode.
     */
    private val managerCache = memoryCache<Pair<String, ProviderMode>, FeatureToggleManager>("FTM-MemCache")

    override suspend fun provide(merchantId: String, providerMode: ProviderMode): FeatureToggleManager {
        val key = Pair(merchantId, providerMode)
        val manager = managerCache.getSafe(key)
        if (manager != null) {
            return manager
        }
        val providerSettingsStore = ProviderSettingsStore(storage)
        val storageGateway = StorageGateway(
            providerSettingsStore,
            gatewayScope + CoroutineName("StorageGateway"),
        )
        val startupGateway = SdkStartupGateway(backendApi, gatewayScope + CoroutineName("ServerGateway"))
        val state = State(listStoredKeys(providerSettingsStore, merchantId, providerMode))
        val scope = featureScope + CoroutineName("FeatureToggle")
        val toggleFeature = ToggleFeature(
            state = state,
            dataGateway = storageGateway,
            networkGateway = startupGateway,
            scope = scope,
        )
        val featureToggleManager = FeatureToggleManagerImpl(toggleFeature)
        // Sync runs before the manager is cached, so any manager found in the cache has already
        // been asked to sync for its key.
        featureToggleManager.sync(merchantId, providerMode)
        // Debug builds wrap the manager so toggle values can be overridden from the override cache
        val result: FeatureToggleManager = if (buildType.isDebugBuild) {
            OverrideFeatureToggleManager(delegate = featureToggleManager, cache = overrideMemCache)
        } else {
            featureToggleManager
        }
        managerCache.putSafe(key, result)
        return result
    }
}
