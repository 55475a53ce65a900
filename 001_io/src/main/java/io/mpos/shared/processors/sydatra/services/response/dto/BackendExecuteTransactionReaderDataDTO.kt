package io.mpos.shared.processors.sydatra.services.response.dto

import kotlinx.serialization.Serializable

/**
 * The reader that read the card: its serial number and type.
 */
@Serializable
data class BackendExecuteTransactionReaderDataDTO(
    var serialNumber: String? = null,
    var type: String? = null,
)
