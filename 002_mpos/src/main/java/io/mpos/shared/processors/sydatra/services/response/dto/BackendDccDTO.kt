/*
 * Carries the fields of a DCC lookup as a mutable kotlinx.serialization data class, with custom
 * serializers for the decimal amounts and the options set.
 */
package io.mpos.shared.processors.sydatra.services.response.dto

import io.mpos.shared.serialization.BigDecimalSerializer
import io.mpos.shared.serialization.DccOptionsEnumSetSerializer
import io.mpos.transactions.Currency
import io.mpos.transactions.DccLookupStatus
import io.mpos.transactions.DccOptions
import io.mpos.transactions.DccStatusDetails
import java.math.BigDecimal
import java.util.EnumSet
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a payload missing any key still decodes. All but options
 * default to null, while options starts as an empty EnumSet, so an absent key yields an empty set
 * rather than null.
 */
@Serializable
data class BackendDccDTO(
    var lookupStatus: DccLookupStatus? = null,
    var convertedCurrency: Currency? = null,
    @Serializable(with = BigDecimalSerializer::class) var convertedAmount: BigDecimal? = null,
    @Serializable(with = BigDecimalSerializer::class) var rate: BigDecimal? = null,
    @Serializable(with = BigDecimalSerializer::class) var markup: BigDecimal? = null,
    var conversionHint: String? = null,
    var statusDetails: DccStatusDetails? = null,
    @Serializable(with = DccOptionsEnumSetSerializer::class) var options: EnumSet<DccOptions>? = EnumSet.noneOf(DccOptions::class.java)
)
