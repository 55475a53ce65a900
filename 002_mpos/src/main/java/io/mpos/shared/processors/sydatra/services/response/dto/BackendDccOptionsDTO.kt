/*
 * Carries a serializable set of payment schemes, encoded and decoded through a custom EnumSet
 * serializer.
 */
package io.mpos.shared.processors.sydatra.services.response.dto

import io.mpos.paymentdetails.PaymentDetailsScheme
import io.mpos.shared.serialization.PaymentDetailsSchemeEnumSetSerializer
import java.util.EnumSet
import kotlinx.serialization.Serializable

/**
 * If supportedSchemes is absent in the input, it defaults to an empty EnumSet, not null.
 */
@Serializable
data class BackendDccOptionsDTO(
        @Serializable(with = PaymentDetailsSchemeEnumSetSerializer::class) val supportedSchemes: EnumSet<PaymentDetailsScheme> = EnumSet.noneOf(PaymentDetailsScheme::class.java)
)
