package io.mpos.shared.processors.sydatra.services.response.dto

import io.mpos.shared.util.MultiBuffer
import io.mpos.shared.util.MultiBufferDeserializer

/**
 * BackendAccessoryFileDTO represents all contained accessory related data files
 */
@kotlinx.serialization.Serializable
data class BackendAccessoryFileDTO(
    var version : String? = null,
    var md5: String? = null,
    var sha256: String? = null,
    @kotlinx.serialization.Serializable(with = MultiBufferDeserializer::class)
    var data : MultiBuffer? = null,
    var signature: String? = null
)
