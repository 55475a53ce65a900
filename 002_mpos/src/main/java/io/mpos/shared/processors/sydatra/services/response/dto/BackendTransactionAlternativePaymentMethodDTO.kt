/*
 * Serializable record pairing an optional payment details scheme and source with an optional
 * shopper account identifier string.
 */
package io.mpos.shared.processors.sydatra.services.response.dto

import io.mpos.paymentdetails.PaymentDetailsScheme
import io.mpos.paymentdetails.PaymentDetailsSource
import kotlinx.serialization.Serializable

/**
 * All three fields default to null, so any of them may be absent from the decoded input.
 */
@Serializable
internal data class BackendTransactionAlternativePaymentMethodDTO(
    var scheme: PaymentDetailsScheme? = null,
    var source: PaymentDetailsSource? = null,
    var shopperAccountIdentifier: String? = null
)
