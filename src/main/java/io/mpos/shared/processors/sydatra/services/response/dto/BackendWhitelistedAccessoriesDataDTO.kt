package io.mpos.shared.processors.sydatra.services.response.dto

import kotlinx.serialization.Serializable

/**
 * The whitelisted readers of the merchant together with the processing options.
 */
@Serializable
data class BackendWhitelistedAccessoriesDataDTO(
    var whitelistReaders: List<BackendWhitelistReaderDTO>? = null,
    var processingOptions: BackendProcessingOptionsDTO? = null,
)
