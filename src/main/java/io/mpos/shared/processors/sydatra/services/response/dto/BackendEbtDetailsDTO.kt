package io.mpos.shared.processors.sydatra.services.response.dto

import io.mpos.shared.serialization.BigDecimalSerializer
import io.mpos.transactions.Currency
import io.mpos.transactions.parameters.EbtCategory
import java.math.BigDecimal
import kotlinx.serialization.Serializable

/**
 * EBT details of a transaction in a backend response. Every field defaults to null, so a response
 * missing any key still decodes.
 */
@Serializable
internal data class BackendEbtDetailsDTO(
        var category: EbtCategory? = null,
        var voucherNumber: String? = null,
        @Serializable(with = BigDecimalSerializer::class)
        var currentBalance: BigDecimal? = null,
        var currency: Currency? = null
)
