/*
 * Bundles merchant details, processing options and a reader whitelist into one configuration
 * object that kotlinx.serialization can encode and decode.
 */
package io.mpos.shared.offline.dto

import io.mpos.shared.processors.sydatra.services.offline.dto.BackendConfigurationMerchantDetailsDTO
import io.mpos.shared.processors.sydatra.services.response.dto.BackendProcessingOptionsDTO
import io.mpos.shared.processors.sydatra.services.response.dto.BackendWhitelistReaderDTO
import kotlinx.serialization.Serializable

/**
 * All fields default to null, so decoding input without a key gives null rather than failing; a
 * missing whitelist (null) stays distinct from an empty list.
 */
@Serializable
data class LocalConfigurationDto(
    val merchantDetails: BackendConfigurationMerchantDetailsDTO? = null,
    val processingOptions: BackendProcessingOptionsDTO? = null,
    val whitelistReaders: List<BackendWhitelistReaderDTO>? = null
)
