package io.mpos.shared.processors.sydatra.services.response.dto

import kotlinx.serialization.Serializable

/**
 * Answer that carries only a status.
 */
@Serializable
data class BackendBasicStatusResponseDTO(
    var status: String? = null,
)
