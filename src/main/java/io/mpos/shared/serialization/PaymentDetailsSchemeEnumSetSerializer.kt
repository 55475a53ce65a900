package io.mpos.shared.serialization

import io.mpos.paymentdetails.PaymentDetailsScheme

/**
 * Serializes an EnumSet of [PaymentDetailsScheme] as a list of their names.
 */
object PaymentDetailsSchemeEnumSetSerializer : BaseEnumSetSerializer<PaymentDetailsScheme>(PaymentDetailsScheme.serializer(), PaymentDetailsScheme::class.java)
