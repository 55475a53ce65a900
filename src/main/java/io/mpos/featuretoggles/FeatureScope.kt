package io.mpos.featuretoggles

/**
 * Defines the scope of a feature
 */
enum class FeatureScope {
    /**
     * Each SdkFeatureToggle declares one of these scopes through scope().
     */
    PRODUCTION,
    DEVELOPMENT
}
