/*
 * Carries a backend DCC lookup result as a kotlinx-serializable data class, with custom
 * serializers for the BigDecimal amounts and the options set.
 */
package io.mpos.shared.processors.sydatra.services.response.dto

import io.mpos.shared.serialization.BigDecimalSerializer
import io.mpos.shared.serialization.DccOptionsEnumSetSerializer
import io.mpos.transactions.Currency
import io.mpos.transactions.DccLookupStatus
import io.mpos.transactions.DccOptions
import io.mpos.transactions.DccStatusDetails
import kotlinx.serialization.Serializable
import java.math.BigDecimal
import java.util.EnumSet

/**
 * Every field is mutable and defaults to null, except options, which defaults to a fresh empty
 * EnumSet per instance. So when that key is missing from the payload, decoding yields an empty set
 * rather than null.
 */
@Serializable
data class BackendDccDTO(
        var lookupStatus: DccLookupStatus? = null,
        var convertedCurrency: Currency? = null,
        @Serializable(with = BigDecimalSerializer::class)
        var convertedAmount: BigDecimal? = null,
        @Serializable(with = BigDecimalSerializer::class)
        var rate: BigDecimal? = null,
        @Serializable(with = BigDecimalSerializer::class)
        var markup: BigDecimal? = null,
        var conversionHint: String? = null,
        var statusDetails: DccStatusDetails? = null,
        @Serializable(with = DccOptionsEnumSetSerializer::class)
        var options: EnumSet<DccOptions>? = EnumSet.noneOf(DccOptions::class.java)
)
