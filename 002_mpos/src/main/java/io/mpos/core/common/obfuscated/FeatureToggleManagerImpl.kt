/*
 * Backs FeatureToggleManager with a Feature state holder: sync only sends a request event, and
 * both queries read the current state snapshot, so their results are whatever toggles that state
 * holds now.
 */
package io.mpos.core.common.obfuscated

import io.mpos.feature.Feature
import io.mpos.featuretoggles.FeatureToggle
import io.mpos.featuretoggles.FeatureToggleManager
import io.mpos.provider.ProviderMode

internal class FeatureToggleManagerImpl(
    private val feature: Feature<State, FeatureEvent>
) : FeatureToggleManager {
    override fun sync(merchantId: String, providerMode: ProviderMode) {
        feature.send(FeatureEvent.FeatureSyncRequest(merchantId, providerMode))
    }

    override fun isFeatureEnabled(featureToggle: FeatureToggle): Boolean {
        // Matches on the feature name string, not on the toggle object.
        return feature.states.value.let { state ->
            state.featureToggles.contains(featureToggle.featureName())
        }
    }

    override fun features(): List<String> {
        return feature.states.value.featureToggles
    }
}
