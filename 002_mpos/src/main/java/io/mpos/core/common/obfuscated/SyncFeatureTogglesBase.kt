/*
 * Sealed hierarchy whose SyncFeatureToggles case pairs a merchant ID with a provider mode.
 */
package io.mpos.core.common.obfuscated

import io.mpos.provider.ProviderMode

sealed class SyncFeatureTogglesBase {
    data class SyncFeatureToggles(val merchantId: String, val providerMode: ProviderMode) : SyncFeatureTogglesBase()

}
