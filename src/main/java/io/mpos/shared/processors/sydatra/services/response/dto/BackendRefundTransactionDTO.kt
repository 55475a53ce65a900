/*
 * Models a serializable transaction record: its date and amount go through custom serializers, and
 * its type and status details are nested objects.
 */
package io.mpos.shared.processors.sydatra.services.response.dto

import io.mpos.shared.serialization.BigDecimalSerializer
import io.mpos.shared.serialization.DateSerializer
import io.mpos.transactions.Currency
import java.math.BigDecimal
import java.util.Date
import kotlinx.serialization.Serializable

/**
 * Every property is nullable and defaults to null, so a field missing from the serialized input
 * decodes as null instead of failing.
 */
@Serializable
data class BackendRefundTransactionDTO(
        var identifier: String? = null,
        @Serializable(with = DateSerializer::class)
        var created: Date? = null,
        @Serializable(with = BigDecimalSerializer::class)
        var amount: BigDecimal? = null,
        var currency: Currency? = null,
        var type: String? = null,
        var typeDetails: BackendTransactionTypeDetailsDTO? = null,
        var status: String? = null,
        var statusDetails: BackendStatusDetailsDTO? = null
)
