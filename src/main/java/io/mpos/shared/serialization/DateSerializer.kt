/*
 * Converts Date to and from a string through one UTC date format kept by each serializer instance,
 * which both directions share.
 */
package io.mpos.shared.serialization

import io.mpos.core.common.obfuscated.UtcDateFormat
import java.util.Date
import java.util.TimeZone
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

class DateSerializer : KSerializer<Date> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("Date", PrimitiveKind.STRING)
    /**
     * Setting the zone to UTC keeps the written text independent of the device's default time
     * zone.
     */
    private val timeFormat = UtcDateFormat().apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    override fun deserialize(decoder: Decoder): Date = timeFormat.parse(decoder.decodeString())

    override fun serialize(encoder: Encoder, value: Date) = encoder.encodeString(timeFormat.format(value))
}
