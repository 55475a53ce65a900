/*
 * Serializable payload with optional certificates and an iksn string, each defaulting to null when
 * missing from input.
 */
package io.mpos.shared.processors.sydatra.services.response.dto

import kotlinx.serialization.Serializable

@Serializable
data class BackendGenerateKeysAccessoryServicePayloadDTO(
    var certificates: Certificate? = null,
    var iksn: String? = null
)
