package io.mpos.transactionprovider.accessibility

import kotlinx.serialization.Serializable

/**
 * The serialized field must be named rnib to match the property.
 */
@Serializable
data class AccessibilityLocalizationData(
    /**
     * Map with localized phrases related to RNIB requirements for accessibility.
     */
    val rnib: Map<String, String>
)
