/*
 * Serializes TerminalFeature values as plain strings holding their constant names. This lets a
 * feature list decode even when it contains names with no matching constant.
 */
package io.mpos.accessories.vipa.util

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal class TerminalFeatureSerializer : KSerializer<TerminalFeature> {
    /**
     * STRING kind makes each feature a bare string element, so a Set of features reads from a JSON
     * array of names.
     */
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("TerminalFeature", PrimitiveKind.STRING)

    // Names that do not match a known feature decode to UNKNOWN instead of failing
    private fun decodeFeature(decoder: Decoder): TerminalFeature {
        return try {
            // valueOf needs an exact, case-sensitive constant name; otherwise it throws
            // IllegalArgumentException.
            TerminalFeature.valueOf(decoder.decodeString())
        } catch (e: IllegalArgumentException) {
            TerminalFeature.UNKNOWN
        }
    }

    override fun deserialize(decoder: Decoder): TerminalFeature {
        return decodeFeature(decoder)
    }

    override fun serialize(encoder: Encoder, value: TerminalFeature) {
        // Writes the toString text, which deserialize reads back through valueOf.
        encoder.encodeString(value.toString())
    }
}
