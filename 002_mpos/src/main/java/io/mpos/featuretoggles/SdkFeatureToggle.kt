/*
 * Enumerates SDK feature toggles, each tied to a scope and named by its enum constant.
 */
package io.mpos.featuretoggles

enum class SdkFeatureToggle(private val scope: FeatureScope) : FeatureToggle {

    MOBILE_SDK_METRICS_DETAILED_MESSAGE(FeatureScope.PRODUCTION),
    MOBILE_SDK_PERSISTED_AUTO_REVERSAL_JVM(FeatureScope.PRODUCTION);

    override fun featureName(): String = name

    override fun scope(): FeatureScope = scope

    override fun toString() = describeFeature(this)

}
