package io.mpos.shared.processors.sydatra.services.response.dto

import kotlinx.serialization.Serializable

/**
 * A required software, firmware or configuration: its version and files by name.
 */
@Serializable
data class BackendWhitelistReaderRequiredEntitiesDTO(
    var version: String? = null,
    var files: Map<String, BackendAccessoryFileDTO>? = null,
)
