/*
 * Serializable data holder pairing a transaction identifier with nested status and refund details.
 */
package io.mpos.shared.processors.sydatra.services.offline.dto

import io.mpos.shared.processors.sydatra.services.response.dto.BackendRefundDetailsDTO
import io.mpos.shared.processors.sydatra.services.response.dto.BackendStatusDetailsDTO
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so kotlinx deserialization accepts input that omits any or all of
 * them.
 */
@Serializable
data class BackendSubmittedTransactionDTO(
    val identifier: String? = null,
    val statusDetails: BackendStatusDetailsDTO? = null,
    val refundDetails: BackendRefundDetailsDTO? = null,
)
