package io.mpos.shared.processors.sydatra.services.response.dto

import kotlinx.serialization.Serializable

/**
 * A signature: its kind and the image as Base64.
 */
@Serializable
data class BackendCustomerVerificationSignatureDTO(
    var type: String? = null,
    var image: String? = null,
)
