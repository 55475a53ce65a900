package io.mpos.featuretoggles

import io.mpos.provider.ProviderMode

/**
 * Hands out the [FeatureToggleManager] of a merchant in a provider mode.
 */
interface FeatureToggleManagerProvider {
    suspend fun provide(merchantId: String, providerMode: ProviderMode): FeatureToggleManager
}
