package io.mpos.shared.processors.sydatra.services.response.dto

import io.mpos.shared.util.MultiBuffer
import io.mpos.shared.util.MultiBufferDeserializer
import kotlinx.serialization.KSerializer

/**
 * BackendAccessoryFileDTO represents all contained accessory related data files
 */
@kotlinx.serialization.Serializable
data class BackendAccessoryFileDTO(
    var version : String? = null,
    var md5: String? = null,
    var sha256: String? = null,
    @kotlinx.serialization.Serializable(with = AccessoryFileDataSerializer::class)
    var data : MultiBuffer? = null,
    var signature: String? = null
)

/**
 * The serialization plugin takes only serializers without constructor parameters, so this object
 * hands on to a [MultiBufferDeserializer] with its default buffer size.
 */
internal object AccessoryFileDataSerializer : KSerializer<MultiBuffer> by MultiBufferDeserializer()
