/*
 * Carries tipping settings decoded from a Sydatra processor response with kotlinx.serialization.
 * Every decimal amount and percentage goes through BigDecimalSerializer rather than the built-in
 * serializers, while the flags and digit counts use the standard Boolean and Int handling.
 */
package io.mpos.shared.processors.sydatra.services.response.dto

import io.mpos.shared.serialization.BigDecimalSerializer
import java.math.BigDecimal
import kotlinx.serialization.Serializable

/**
 * All fifteen properties default to null, so a payload that leaves out any key still decodes, and
 * callers must treat null as "not sent". The properties are mutable vars, so equals and hashCode
 * follow any later changes.
 */
@Serializable
data class TippingParametersDTO (
    var showTotalAmountConfirmationScreen: Boolean? = null,
    var zeroAmountDefaultsToTransactionAmount: Boolean? = null,
    var showAddTipConfirmationScreen: Boolean? = null,
    @Serializable(with = BigDecimalSerializer::class) var suggestedTipAmount: BigDecimal? = null,
    @Serializable(with = BigDecimalSerializer::class) var suggestedTipPercentage: BigDecimal? = null,
    var decimalDigits: Int? = null,
    var fractionDigits: Int? = null,
    @Serializable(with = BigDecimalSerializer::class) var maxTipAmount: BigDecimal? = null,
    @Serializable(with = BigDecimalSerializer::class) var maxTipPercentage: BigDecimal? = null,
    @Serializable(with = BigDecimalSerializer::class) var minPercentage: BigDecimal? = null,
    @Serializable(with = BigDecimalSerializer::class) var maxPercentage: BigDecimal? = null,
    @Serializable(with = BigDecimalSerializer::class) var fixedPercentage: BigDecimal? = null,
    @Serializable(with = BigDecimalSerializer::class) var percentage1: BigDecimal? = null,
    @Serializable(with = BigDecimalSerializer::class) var percentage2: BigDecimal? = null,
    @Serializable(with = BigDecimalSerializer::class) var percentage3: BigDecimal? = null
)
