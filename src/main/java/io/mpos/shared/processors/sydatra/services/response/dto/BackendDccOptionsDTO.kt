/*
 * Models the backend's options as an EnumSet of PaymentDetailsScheme values, which is serialized
 * through a custom EnumSet serializer.
 */
package io.mpos.shared.processors.sydatra.services.response.dto

import io.mpos.paymentdetails.PaymentDetailsScheme
import io.mpos.shared.serialization.PaymentDetailsSchemeEnumSetSerializer
import java.util.EnumSet
import kotlinx.serialization.Serializable

/**
 * When supportedSchemes is missing, it decodes to an empty set, not null.
 */
@Serializable
data class BackendDccOptionsDTO(
    @Serializable(with = PaymentDetailsSchemeEnumSetSerializer::class)
    val supportedSchemes: EnumSet<PaymentDetailsScheme> = EnumSet.noneOf(PaymentDetailsScheme::class.java)
)
