/*
 * Serializable backend record of one offline refund transaction, holding its amount, currency,
 * creation time and status details.
 */
package io.mpos.shared.processors.sydatra.services.offline.dto

import io.mpos.shared.processors.sydatra.services.response.dto.BackendStatusDetailsDTO
import io.mpos.shared.serialization.BigDecimalSerializer
import kotlinx.serialization.Serializable
import java.math.BigDecimal

/**
 * Each property defaults to null, so keys missing from the payload decode as null; amount goes
 * through BigDecimalSerializer rather than a built-in serializer.
 */
@Serializable
data class BackendOfflineRefundTransactionDTO(
        @Serializable(with = BigDecimalSerializer::class)
        val amount: BigDecimal? = null,
        val identifier: String? = null,
        val created: String? = null,
        val currency: String? = null,
        val statusDetails: BackendStatusDetailsDTO? = null
)
