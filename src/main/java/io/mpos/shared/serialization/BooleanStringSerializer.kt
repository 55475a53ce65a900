/*
 * Writes a Boolean as the text true or false and reads it back from a string.
 */
package io.mpos.shared.serialization

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Serializes Boolean as String
 */
class BooleanStringSerializer : KSerializer<Boolean> {
    override val descriptor = PrimitiveSerialDescriptor("BooleanString", PrimitiveKind.STRING)

    /**
     * toBoolean ignores case and maps any other text, such as yes or 1, to false.
     */
    override fun deserialize(decoder: Decoder): Boolean = decoder.decodeString().toBoolean()

    override fun serialize(encoder: Encoder, value: Boolean) {
        encoder.encodeString(value.toString())
    }
}
