/*
 * Memory cache of feature toggles that stores nothing: every lookup returns false, puts and
 * removals are ignored, and the map is always empty.
 */
package io.mpos.shared.provider.di.module

import io.mpos.cache.MemoryCache
import io.mpos.featuretoggles.FeatureToggle

internal class ReleaseFeatureTogglesManagerModule : MemoryCache<FeatureToggle, Boolean> {

    override suspend fun getSafe(key: FeatureToggle): Boolean = false

    override suspend fun putSafe(key: FeatureToggle, value: Boolean) {}

    override suspend fun removeSafe(key: FeatureToggle) {}

    override suspend fun toMapSafe(): Map<FeatureToggle, Boolean> = emptyMap()
}
