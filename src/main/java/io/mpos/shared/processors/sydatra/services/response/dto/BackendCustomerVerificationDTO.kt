package io.mpos.shared.processors.sydatra.services.response.dto

import kotlinx.serialization.Serializable

/**
 * How the cardholder was verified, with the signature when one was taken.
 */
@Serializable
data class BackendCustomerVerificationDTO(
    var type: String? = null,
    var signature: BackendCustomerVerificationSignatureDTO? = null,
)
