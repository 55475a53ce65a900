package io.mpos.shared.processors.sydatra.services.response.dto

import kotlinx.serialization.Serializable

/**
 * Status details: the code and its descriptions.
 */
@Serializable
data class BackendStatusDetailsDTO(
    var code: String? = null,
    var description: String? = null,
    var developerDescription: String? = null,
)
