/*
 * Holds transaction detail fields decoded from a backend response with kotlinx.serialization,
 * reading amounts as BigDecimal through a custom serializer.
 */
package io.mpos.shared.processors.sydatra.services.response.dto

import io.mpos.shared.serialization.BigDecimalSerializer
import java.math.BigDecimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so a missing key decodes as null, or as false for isTipAdjustable,
 * which is read from the JSON key tipAdjustable.
 */
@Serializable
data class BackendTransactionDetailsDTO (
    @Serializable(with = BigDecimalSerializer::class)
    var applicationFee: BigDecimal? = null,
    @Serializable(with = BigDecimalSerializer::class)
    var includedTipAmount: BigDecimal? = null,
    @Serializable(with = BigDecimalSerializer::class)
    var cashbackAmount: BigDecimal? = null,
    var metadata: Map<String, String>? = null,
    var tipAdjustStatus: String? = null,
    @SerialName("tipAdjustable")
    var isTipAdjustable: Boolean = false
)
