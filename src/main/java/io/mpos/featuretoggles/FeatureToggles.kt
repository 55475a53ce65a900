/*
 * Gives any FeatureToggle a description that equals its featureName result.
 */
package io.mpos.featuretoggles

fun FeatureToggle.describeFeature() = featureName()
