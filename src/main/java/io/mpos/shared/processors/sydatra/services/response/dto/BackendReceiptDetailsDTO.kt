package io.mpos.shared.processors.sydatra.services.response.dto

import kotlinx.serialization.Serializable

/**
 * Receipt details of a transaction: the authorization code and the EMV data.
 */
@Serializable
data class BackendReceiptDetailsDTO(
    var authorizationCode: String? = null,
    var emv: BackendReceiptDetailsEntityDTO? = null,
)
