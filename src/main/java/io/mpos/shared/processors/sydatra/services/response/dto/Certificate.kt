package io.mpos.shared.processors.sydatra.services.response.dto

import kotlinx.serialization.Serializable

/**
 * Certificates sent with a key generation request.
 */
@Serializable
data class Certificate(
    var productSigning: String? = null,
    var terminal: String? = null,
    var temporaryKeyLoading: String? = null,
)
