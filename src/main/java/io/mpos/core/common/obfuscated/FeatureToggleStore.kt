/*
 * Wraps a feature holding FeatureToggleState as a FeatureToggleManager. Sync sends a server-sync
 * action, and the queries read the toggle-name list from the feature's current state.
 */
package io.mpos.core.common.obfuscated

import io.mpos.feature.Feature
import io.mpos.featuretoggles.FeatureToggle
import io.mpos.featuretoggles.FeatureToggleManager
import io.mpos.provider.ProviderMode

internal class FeatureToggleStore(private val feature: Feature<FeatureToggleState, FeatureToggleAction>) : FeatureToggleManager {
    override fun sync(merchantId: String, providerMode: ProviderMode) {
        // Any value returned by send is ignored.
        feature.send(FeatureToggleAction.ServerSyncAction(merchantId, providerMode))
    }

    override fun isFeatureEnabled(featureToggle: FeatureToggle): Boolean {
        // The check is an exact name match against the current state snapshot and does not start a
        // sync.
        return feature.states.value.featureToggles.contains(featureToggle.featureName())
    }

    override fun features(): List<String> {
        return feature.states.value.featureToggles
    }
}
