/*
 * Holds gift card details as a mutable kotlinx.serialization data class whose every field is
 * nullable.
 */
package io.mpos.shared.processors.sydatra.services.response.dto

import io.mpos.paymentdetails.PaymentDetailsScheme
import io.mpos.shared.serialization.NonEmptyStringSerializer
import kotlinx.serialization.Serializable

/**
 * Each field defaults to null, so keys missing from the input decode as null; only
 * maskedAccountNumber goes through NonEmptyStringSerializer.
 */
@Serializable
data class BackendGiftCardDataDTO(
    @Serializable(with = NonEmptyStringSerializer::class)
    var maskedAccountNumber: String? = null,

    var maskedTrack2: String? = null,

    var mode: String? = null,

    var scheme: PaymentDetailsScheme? = null,

    var securityCode: String? = null
)
