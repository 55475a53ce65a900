package io.mpos.featuretoggles

/**
 * A feature that the backend can switch on or off for a merchant.
 */
interface FeatureToggle {
    fun featureName(): String

    fun scope(): FeatureScope
}
