/*
 * Holds an amount and currency read from a backend response; missing keys decode to null.
 */
package io.mpos.shared.processors.sydatra.services.response.dto

import io.mpos.shared.serialization.BigDecimalSerializer
import java.math.BigDecimal
import kotlinx.serialization.Serializable

@Serializable
data class BackendIncrementalAuthorizationTransactionPayloadDTO(
    @Serializable(with = BigDecimalSerializer::class)
    var amount: BigDecimal? = null,
    var currency: String? = null
)
