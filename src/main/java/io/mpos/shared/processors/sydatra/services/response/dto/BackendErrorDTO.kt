package io.mpos.shared.processors.sydatra.services.response.dto

import io.mpos.shared.serialization.IntegerStringSerializer
import kotlinx.serialization.Serializable

/**
 * Decoded form of a backend error body; every field defaults to null, so kotlinx.serialization
 * still decodes bodies that omit any of them.
 */
@Serializable
internal data class BackendErrorDTO(
    var status: String? = null,
    var error: Error? = null,
) {
    /**
     * errorCode is held as a String but is read through IntegerStringSerializer, not the default
     * String serializer.
     */
    @Serializable
    data class Error(
        var errorDescription: String? = null,
        var errorOrigin: String? = null,
        var errorDeveloperDescription: String? = null,
        @Serializable(with = IntegerStringSerializer::class)
        var errorCode: String? = null,
    )
}
