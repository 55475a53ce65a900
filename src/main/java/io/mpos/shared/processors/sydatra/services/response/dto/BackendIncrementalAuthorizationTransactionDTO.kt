/*
 * Models one incremental-authorization transaction for kotlinx.serialization, nesting type, status
 * and refund detail objects.
 */
package io.mpos.shared.processors.sydatra.services.response.dto

import io.mpos.shared.serialization.BigDecimalSerializer
import io.mpos.shared.serialization.DateSerializer
import io.mpos.transactions.Currency
import java.math.BigDecimal
import java.util.Date
import kotlinx.serialization.Serializable

/**
 * Each property defaults to null, so decoding accepts missing keys; Date and BigDecimal use the
 * named serializers because kotlinx.serialization has none built in for them.
 */
@Serializable
data class BackendIncrementalAuthorizationTransactionDTO(
    var identifier: String? = null,
    @Serializable(with = DateSerializer::class)
    var created: Date? = null,
    @Serializable(with = BigDecimalSerializer::class)
    var amount: BigDecimal? = null,
    var currency: Currency? = null,
    var type: String? = null,
    var typeDetails: BackendTransactionTypeDetailsDTO? = null,
    var status: String? = null,
    var statusDetails: BackendStatusDetailsDTO? = null,
    var refundDetails: BackendRefundDetailsDTO? = null
)
