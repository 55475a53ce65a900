/*
 * Contract for syncing toggles per merchant and provider mode, querying whether one is enabled,
 * and listing feature names.
 */
package io.mpos.featuretoggles

import io.mpos.provider.ProviderMode

interface FeatureToggleManager {

    fun sync(merchantId: String, providerMode: ProviderMode)

    fun isFeatureEnabled(featureToggle: FeatureToggle): Boolean

    fun features(): List<String>

}
