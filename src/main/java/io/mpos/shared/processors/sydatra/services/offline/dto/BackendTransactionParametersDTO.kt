/*
 * Holds a transaction's parameters as a kotlinx-serializable value; every field defaults to null,
 * so any of them may be omitted.
 */
package io.mpos.shared.processors.sydatra.services.offline.dto

import io.mpos.shared.processors.sydatra.services.response.dto.BackendTransactionDetailsDTO
import io.mpos.shared.serialization.BigDecimalSerializer
import java.math.BigDecimal
import kotlinx.serialization.Serializable

/**
 * The amount needs BigDecimalSerializer because kotlinx.serialization has no built-in serializer
 * for BigDecimal.
 */
@Serializable
data class BackendTransactionParametersDTO(
        @Serializable(with = BigDecimalSerializer::class)
        val amount: BigDecimal? = null,
        val currency: String? = null,
        val type: String? = null,
        val customIdentifier: String? = null,
        val subject: String? = null,
        val statementDescriptor: String? = null,
        val details: BackendTransactionDetailsDTO? = null)
