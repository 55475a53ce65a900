/*
 * A memory cache of feature toggle flags that stores nothing and reports every toggle as off.
 */
package io.mpos.shared.provider.di.module

import io.mpos.cache.MemoryCache
import io.mpos.featuretoggles.FeatureToggle

internal class ReleaseFeatureTogglesManagerModule : MemoryCache<FeatureToggle, Boolean> {

    override fun get(key: FeatureToggle): Boolean = false

    override suspend fun getSafe(key: FeatureToggle): Boolean = false

    override fun put(
        key: FeatureToggle,
        value: Boolean
    ) {
    }

    override suspend fun putSafe(key: FeatureToggle, value: Boolean) {}

    override fun remove(key: FeatureToggle) {}

    override suspend fun removeSafe(key: FeatureToggle) {}

    /**
     * Returns false without running block, so nothing is computed or stored.
     */
    override fun getOrPut(key: FeatureToggle, block: () -> Boolean): Boolean = false

    override suspend fun getOrPutSafe(key: FeatureToggle, block: () -> Boolean): Boolean = false

    /**
     * Always empty, since puts are discarded.
     */
    override fun toMap(): Map<FeatureToggle, Boolean> = emptyMap()
}
