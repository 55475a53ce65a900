/*
 * Models a get-keys accessory service response; each field defaults to null, so absent JSON keys
 * still decode.
 */
package io.mpos.shared.processors.sydatra.services.response.dto

import kotlinx.serialization.Serializable

@Serializable
internal data class BackendGetKeysAccessoryServiceResponseDTO(
    var data: BackendGetKeysAccessoryFilesResponseDTO? = null,
    var status: String? = null,
)
