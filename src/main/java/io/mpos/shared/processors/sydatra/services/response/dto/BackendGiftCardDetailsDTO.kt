/*
 * Holds gift card details read from a backend response: expiry date, current and previous balance,
 * and currency, all nullable and defaulting to null.
 */
package io.mpos.shared.processors.sydatra.services.response.dto

import io.mpos.shared.serialization.BigDecimalSerializer
import io.mpos.shared.serialization.DateSerializer
import kotlinx.serialization.Serializable
import java.math.BigDecimal
import java.util.Date

/**
 * Date and BigDecimal need the named custom serializers, and the null defaults let missing keys
 * decode.
 */
@Serializable
data class BackendGiftCardDetailsDTO(

   var expiryDate: @Serializable(with = DateSerializer::class) Date? = null,
   var currentBalance: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
   var previousBalance: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
   var currency: String? = null,

   ) {
}
