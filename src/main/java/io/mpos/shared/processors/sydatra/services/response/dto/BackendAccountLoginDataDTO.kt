/*
 * Serializable merchant identifier and secret key pair; either field is null when absent from the
 * JSON.
 */
package io.mpos.shared.processors.sydatra.services.response.dto

import kotlinx.serialization.Serializable

@Serializable
internal data class BackendAccountLoginDataDTO(
    var merchantIdentifier: String? = null,
    var merchantSecretKey: String? = null
)
