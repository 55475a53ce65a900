package io.mpos.shared.processors.sydatra.services.response.dto

import kotlinx.serialization.Serializable

/**
 * The shopper of a transaction.
 */
@Serializable
data class BackendShopperDetailsDTO(
    var email: String? = null,
    var identifier: String? = null,
)
