package io.mpos.shared.processors.sydatra.services.response.dto

import kotlinx.serialization.Serializable

/**
 * The keys generated for a reader: the HSM public key and the SRED and PIN keys.
 */
@Serializable
internal data class BackendGenerateKeysAccessoryServiceResponseResultDTO(
    var hsmPublicKey: String? = null,
    var sred: KeyIksn? = null,
    var pin: KeyIksn? = null,
)
