/*
 * Converts BigDecimal to and from a string, rounding to two decimals when writing but keeping the
 * input's own scale when reading.
 */
package io.mpos.shared.serialization

import java.math.BigDecimal
import java.math.RoundingMode
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonPrimitive

/**
 * Serializes BigDecimal as a string with its scale set to 2 decimals (HALF_UP)
 */
class BigDecimalSerializer : KSerializer<BigDecimal> {
    override val descriptor = PrimitiveSerialDescriptor("BigDecimal", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): BigDecimal {
        // JSON input is read through the element's primitive content, so both a quoted "12.5" and
        // a bare number 12.5 are accepted.
        return if (decoder is JsonDecoder) {
            BigDecimal(decoder.decodeJsonElement().jsonPrimitive.content)
        } else {
            BigDecimal(decoder.decodeString())
        }
    }

    override fun serialize(encoder: Encoder, value: BigDecimal) {
        // For example 1.005 becomes 1.01, 2.344 becomes 2.34 and 7 becomes 7.00, and with scale
        // fixed at 2 the text never uses exponent notation.
        val string = value.setScale(2, RoundingMode.HALF_UP).toString()
        // JSON output is written as a quoted string primitive.
        if (encoder is JsonEncoder) {
            encoder.encodeJsonElement(JsonPrimitive(string))
        } else {
            encoder.encodeString(string)
        }
    }

}
