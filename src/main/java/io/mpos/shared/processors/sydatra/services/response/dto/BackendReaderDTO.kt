package io.mpos.shared.processors.sydatra.services.response.dto

import kotlinx.serialization.Serializable

/**
 * The reader of a transaction as the backend reports it.
 */
@Serializable
data class BackendReaderDTO(
    var details: BackendWhitelistReaderDetailsDTO? = null,
)
