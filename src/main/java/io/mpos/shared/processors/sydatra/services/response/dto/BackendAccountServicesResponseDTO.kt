package io.mpos.shared.processors.sydatra.services.response.dto

import kotlinx.serialization.Serializable

/**
 * Answer of the account login: status and the merchant credentials. Absent keys decode as null.
 */
@Serializable
internal data class BackendAccountServicesResponseDTO(
    var status: String? = null,
    var data: BackendAccountLoginDataDTO? = null,
)
