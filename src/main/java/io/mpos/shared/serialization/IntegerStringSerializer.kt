/*
 * Carries a numeric string as an integer when it parses as one, and as plain text otherwise.
 */
package io.mpos.shared.serialization

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Serializes Integer as String
 */
class IntegerStringSerializer : KSerializer<String> {
    override val descriptor = PrimitiveSerialDescriptor("IntegerString", PrimitiveKind.INT)

    /**
     * Tries an integer first and reads a string if the decoder rejects the value as one.
     */
    override fun deserialize(decoder: Decoder): String = try {
        decoder.decodeInt().toString()
    } catch (e: SerializationException) {
        decoder.decodeString()
    }

    override fun serialize(encoder: Encoder, value: String) {
        try {
            // For example "42" is written as the number 42, while "abc" or "9999999999", which
            // overflows Int, is written as text.
            encoder.encodeInt(value.toInt())
        } catch (e: NumberFormatException) {
            encoder.encodeString(value)
        }
    }
}
