package io.mpos.shared.processors.sydatra.services.response.dto

import kotlinx.serialization.Serializable

/**
 * One receipt line: its key, label and value.
 */
@Serializable
data class BackendReceiptLineItemDTO(
    var key: String? = null,
    var label: String? = null,
    var value: String? = null,
)
