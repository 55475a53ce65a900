package io.mpos.shared.processors.sydatra.services.response.dto

import kotlinx.serialization.Serializable

/**
 * Body of a refund; the amount is a plain decimal string, sent together with the currency.
 */
@Serializable
data class BackendRefundTransactionPayloadDTO(
    var amount: String? = null,
    var currency: String? = null,
    var customIdentifier: String? = null,
    var subject: String? = null,
)
