/*
 * Holds gift card expiry, balances and currency, decoded with kotlinx.serialization; dates and
 * amounts go through custom serializers.
 */
package io.mpos.shared.processors.sydatra.services.response.dto

import io.mpos.shared.serialization.BigDecimalSerializer
import io.mpos.shared.serialization.DateSerializer
import java.math.BigDecimal
import java.util.Date
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so a field missing from the payload decodes as null instead of
 * failing.
 */
@Serializable
internal data class BackendGiftCardDetailsDTO(
        @Serializable(with = DateSerializer::class)
        var expiryDate: Date? = null,
        @Serializable(with = BigDecimalSerializer::class)
        var currentBalance: BigDecimal? = null,
        @Serializable(with = BigDecimalSerializer::class)
        var previousBalance: BigDecimal? = null,
        var currency: String? = null
)
