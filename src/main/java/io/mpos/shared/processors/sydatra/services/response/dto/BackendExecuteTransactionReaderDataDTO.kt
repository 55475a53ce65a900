package io.mpos.shared.processors.sydatra.services.response.dto

import kotlinx.serialization.Serializable

/**
 * The reader that read the card: its serial number and type, and for offline transactions the
 * configuration token it ran with.
 */
@Serializable
data class BackendExecuteTransactionReaderDataDTO(
    var serialNumber: String? = null,
    var type: String? = null,
    var configuration: String? = null,
)
