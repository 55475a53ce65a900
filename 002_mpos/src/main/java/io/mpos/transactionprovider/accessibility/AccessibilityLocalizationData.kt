/*
 * Serializable holder of localized strings, keyed by string, under one rnib field.
 */
package io.mpos.transactionprovider.accessibility

import kotlinx.serialization.Serializable

@Serializable
data class AccessibilityLocalizationData(
    val rnib: Map<String, String>
)
