/*
 * Reads a MultiBuffer from a string value. The string goes through `decodeBase64`, and the bytes
 * are cut into arrays of `singleBufferSize`, 32768 by default.
 */
package io.mpos.shared.util

import com.pelvinex.utils.decodeBase64
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

class MultiBufferDeserializer(private val singleBufferSize: Int = 32768) : KSerializer<MultiBuffer> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("MultiBuffer", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: MultiBuffer) {
        TODO("Not yet implemented")
    }

    /**
     * The decoded byte count becomes `size`, so zero padding in the last array stays outside the
     * logical length.
     */
    override fun deserialize(decoder: Decoder): MultiBuffer = decoder.decodeString().decodeBase64().toMultiBuffer(singleBufferSize)
}
