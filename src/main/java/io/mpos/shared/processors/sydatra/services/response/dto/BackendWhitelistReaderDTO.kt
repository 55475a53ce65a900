package io.mpos.shared.processors.sydatra.services.response.dto

import kotlinx.serialization.Serializable

/**
 * A whitelisted reader of the merchant. Absent keys decode as null.
 */
@Serializable
data class BackendWhitelistReaderDTO(
    var identifier: String? = null,
    var model: String? = null,
    var status: String? = null,
    var details: BackendWhitelistReaderDetailsDTO? = null,
)
