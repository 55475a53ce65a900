/*
 * Serializable, mutable record pairing a payment scheme and source with a shopper account
 * identifier.
 */
package io.mpos.shared.processors.sydatra.services.response.dto

import io.mpos.paymentdetails.PaymentDetailsScheme
import io.mpos.paymentdetails.PaymentDetailsSource
import kotlinx.serialization.Serializable

/**
 * Because every property defaults to null, kotlinx.serialization treats each as optional when
 * decoding.
 */
@Serializable
data class BackendTransactionAlternativePaymentMethodDTO(

    var scheme: PaymentDetailsScheme? = null,

    var source: PaymentDetailsSource? = null,

    var shopperAccountIdentifier: String? = null
)
