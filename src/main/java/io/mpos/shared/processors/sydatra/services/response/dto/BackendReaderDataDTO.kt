package io.mpos.shared.processors.sydatra.services.response.dto

import kotlinx.serialization.Serializable

/**
 * The reader a transaction is registered or executed with: serial number and type.
 */
@Serializable
data class BackendReaderDataDTO(
    var serialNumber: String? = null,
    var type: String? = null,
)
