/*
 * Wraps a release toggle manager and delegates everything to it except isFeatureEnabled and
 * features, where entries in the in-memory override cache take precedence. Each override lookup
 * blocks the calling thread with runBlocking until the cache answers. Development-scope toggles
 * with no override are reported off.
 */
package io.mpos.core.common.obfuscated

import io.mpos.cache.MemoryCache
import io.mpos.featuretoggles.FeatureScope
import io.mpos.featuretoggles.FeatureToggle
import io.mpos.featuretoggles.FeatureToggleManager
import io.mpos.logger.logWarn
import io.mpos.provider.ProviderMode
import kotlinx.coroutines.runBlocking

internal class DebugFeatureToggleManager(
    private val featureToggleManagerRelease: FeatureToggleManager,
    private val overrideMemCache: MemoryCache<FeatureToggle, Boolean>
) : FeatureToggleManager by featureToggleManagerRelease {
    init {
        logWarn("FeatureToggle", "FEATURE TOGGLE IN DEBUG MODE!")
    }

    override fun isFeatureEnabled(featureToggle: FeatureToggle): Boolean {
       // A null from the cache means no override exists, so the fallback below decides.
       return runBlocking {
           overrideMemCache.getSafe(featureToggle)
       } ?: when {
           featureToggle.scope() == FeatureScope.DEVELOPMENT -> false // Development features stay off unless overridden
           else -> featureToggleManagerRelease.isFeatureEnabled(featureToggle)
        }
    }

    /**
     * Adds enabled production overrides and removes disabled ones, e.g. release ["a","b"] with
     * overrides a=true, b=false gives ["a","a","b"] minus ["b"], then distinct ["a"].
     */
    override fun features(): List<String> {
        val features = featureToggleManagerRelease.features()
        return (runBlocking {
            overrideMemCache.toMapSafe().mapNotNull { findEnabledFeatureName(it) }
        } + features - runBlocking {
            overrideMemCache.toMapSafe().mapNotNull { findDisabledFeatureName(it) }
        }).distinct()
    }

    /**
     * Overrides outside production scope never change the list; mapNotNull drops their null names.
     */
    private fun findEnabledFeatureName(entry: Map.Entry<FeatureToggle, Boolean>) = when {
        entry.key.scope() == FeatureScope.PRODUCTION && entry.value -> entry.key.featureName()
        else -> null
    }

    private fun findDisabledFeatureName(entry: Map.Entry<FeatureToggle, Boolean>) = when {
        entry.key.scope() == FeatureScope.PRODUCTION && entry.value.not() -> entry.key.featureName()
        else -> null
    }
}
