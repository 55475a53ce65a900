/*
 * Lists the SDK's feature toggles, each fixed to a PRODUCTION or DEVELOPMENT scope that scope()
 * returns.
 */
package io.mpos.featuretoggles

import io.mpos.featuretoggles.FeatureScope.DEVELOPMENT
import io.mpos.featuretoggles.FeatureScope.PRODUCTION

enum class SdkFeatureToggle(private val scope: FeatureScope) : FeatureToggle {

    MOBILE_SDK_JWT_AUTHENTICATION_TOGGLE(PRODUCTION),

    MOBILE_SDK_METRICS_DETAILED_MESSAGE(PRODUCTION),

    MOBILE_SDK_PAYMENT_FEATURE(DEVELOPMENT),

    MOBILE_SDK_VIPA_NEW_UI(PRODUCTION),

    MOBILE_SDK_METRICS_SENDER_JVM(PRODUCTION),

    MOBILE_SDK_DECLINED_VOID_RECOVERY_JVM(PRODUCTION),

    MOBILE_SDK_PERSISTED_AUTO_REVERSAL_JVM(PRODUCTION),

    MOBILE_SDK_VIPA_P400_TIPPING(PRODUCTION),

    MOBILE_SDK_TAP2PHONE_TERMINAL(DEVELOPMENT),

    MOBILE_SDK_SCREEN_SAVER(DEVELOPMENT),

    MOBILE_SDK_LIVE_LOGGER(DEVELOPMENT);

    override fun featureName() = name

    override fun scope() = scope
    /**
     * Calls describeFeature, which calls featureName, so the result is the constant's name, for
     * example MOBILE_SDK_LIVE_LOGGER.
     */
    override fun toString() = describeFeature()
}
