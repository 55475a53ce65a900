/*
 * Wraps a release feature toggle manager so that entries in an in-memory override cache win over
 * its answers. Development-scoped toggles read as off unless overridden. Sync is passed straight
 * to the release manager.
 */
package io.mpos.core.common.obfuscated

import io.mpos.cache.MemoryCache
import io.mpos.featuretoggles.FeatureScope
import io.mpos.featuretoggles.FeatureToggle
import io.mpos.featuretoggles.FeatureToggleManager
import io.mpos.logger.logWarn
import io.mpos.provider.ProviderMode

internal class DebugFeatureToggleManager(
    featureToggleManagerRelease: FeatureToggleManager,
    private val overrideMemCache: MemoryCache<FeatureToggle, Boolean>
) : FeatureToggleManager {

    private val delegate: FeatureToggleManager = featureToggleManagerRelease

    init {
        logWarn("FeatureToggle", "FEATURE TOGGLE IN DEBUG MODE!")
    }

    override fun sync(merchantId: String, providerMode: ProviderMode) {
        delegate.sync(merchantId, providerMode)
    }

    /**
     * An override value is returned even when false. Without one, DEVELOPMENT scope gives false
     * without asking the delegate, and any other scope asks the delegate.
     */
    override fun isFeatureEnabled(featureToggle: FeatureToggle): Boolean {
        // Order matters here
        return overrideMemCache.get(featureToggle) ?: if (featureToggle.scope() == FeatureScope.DEVELOPMENT) false
        else delegate.isFeatureEnabled(featureToggle)
    }

    /**
     * Only PRODUCTION-scoped overrides affect the list, so development overrides never appear in
     * it.
     */
    override fun features(): List<String> {

        // Order matters here
        val fromRelease = delegate.features()
        val enabledInDebug = overrideMemCache.toMap().mapNotNull { it.enabledFeatureName() }
        val disabledInDebug = overrideMemCache.toMap().mapNotNull { it.disabledFeatureName() }

        // Enabled overrides come first, then release names, with every occurrence of a disabled
        // name removed. For example, enabled [A], release [A,B] and disabled [B] give [A,A,A]
        // before distinct and [A] after it.
        return (enabledInDebug + fromRelease - disabledInDebug).distinct()
    }

    /**
     * Yields a name only for a PRODUCTION-scoped entry whose override is true; the pair below
     * yields one only for false.
     */
    private fun Map.Entry<FeatureToggle, Boolean>.enabledFeatureName(): String? {
        val isProductionFeatureEnabled = key.scope() == FeatureScope.PRODUCTION && value
        return if (isProductionFeatureEnabled) key.featureName() else null
    }

    private fun Map.Entry<FeatureToggle, Boolean>.disabledFeatureName(): String? {
        return if (key.scope() == FeatureScope.PRODUCTION && !value) key.featureName() else null
    }
}
