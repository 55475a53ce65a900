package io.mpos.shared.processors.sydatra.services.response.dto

import kotlinx.serialization.Serializable

/**
 * Body of a send-receipt call: whom to send the receipt to.
 */
@Serializable
data class BackendSendReceiptServicePayloadDTO(
    var recipient: String? = null,
)
