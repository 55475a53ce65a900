package io.mpos.shared.processors.sydatra.services.response.dto

import kotlinx.serialization.Serializable

/**
 * Card details of a transaction as the backend reports them. Absent keys decode as null.
 */
@Serializable
data class BackendCardDetailsDTO(
    var cardholderName: String? = null,
    var fingerprint: String? = null,
    var maskedCardNumber: String? = null,
    var scheme: String? = null,
    var countryCodeNumber: String? = null,
    var expiryMonth: Int = 0,
    var expiryYear: Int = 0,
)
