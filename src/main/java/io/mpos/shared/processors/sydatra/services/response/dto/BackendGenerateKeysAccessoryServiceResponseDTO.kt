/*
 * Models a key-generation accessory service response for kotlinx.serialization: an optional status
 * plus a data wrapper holding the result.
 */
package io.mpos.shared.processors.sydatra.services.response.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class BackendGenerateKeysAccessoryServiceResponseDTO(
    var data: Data? = null,
    var status: String? = null,
) {

    @Serializable
    class Data(
        @SerialName("SA0000000000000000")
        var generateKeysAccessoryResult: BackendGenerateKeysAccessoryServiceResponseResultDTO? = null
    )
}
