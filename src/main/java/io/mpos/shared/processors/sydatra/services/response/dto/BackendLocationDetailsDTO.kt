/*
 * Holds backend location coordinates and accuracy as strings, not numbers; missing keys decode to
 * null.
 */
package io.mpos.shared.processors.sydatra.services.response.dto

import kotlinx.serialization.Serializable

@Serializable
data class BackendLocationDetailsDTO(
    var horizontalAccuracy: String? = null,
    var longitude: String? = null,
    var latitude: String? = null
)
