package io.mpos.shared.processors.sydatra.services.response.dto

import kotlinx.serialization.Serializable

/**
 * Answer with a status and one string of data (Base64 where it carries bytes).
 */
@Serializable
data class BackendDataStatusResponseDTO(
    var status: String? = null,
    var data: String? = null,
)
