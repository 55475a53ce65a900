package io.mpos.shared.processors.sydatra.services.response.dto

import kotlinx.serialization.Serializable

/**
 * The key files of a reader, by file name.
 */
@Serializable
data class BackendGetKeysAccessoryFilesResponseDTO(
    var files: Map<String, BackendAccessoryFileDTO>? = null,
)
