package io.mpos.shared.offline.dto

import io.mpos.shared.processors.sydatra.services.offline.dto.BackendConfigurationMerchantDetailsDTO
import io.mpos.shared.processors.sydatra.services.response.dto.BackendProcessingOptionsDTO
import io.mpos.shared.processors.sydatra.services.response.dto.BackendWhitelistReaderDTO
import kotlinx.serialization.Serializable

/**
 * Wraps the three sub-configurations of a local configuration:
 *  - [merchantDetails]
 *  - [processingOptions]
 *  - [whitelistReaders]
 *
 * Each sub-DTO is nullable and defaults to null, so the deserializer accepts a message
 * that omits one.
 */
@Serializable
data class LocalConfigurationDto(
  val merchantDetails: BackendConfigurationMerchantDetailsDTO? = null,
  val processingOptions: BackendProcessingOptionsDTO? = null,
  val whitelistReaders: List<BackendWhitelistReaderDTO>? = null,
)
