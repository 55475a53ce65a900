/*
 * Decodes a version payload into text fields taken at fixed positions. It maps the hardware
 * identifier to a known terminal model and leaves the model null when the identifier is not
 * listed.
 */
package io.mpos.accessories.ingenico.commands.ram

import io.mpos.accessories.ingenico.commands.interfaces.Response
import io.mpos.util.HexString
import io.mpos.util.toAsciiString

internal data class ReadVersionResponse(val hwIdentifier: String, val hwVersion: HwVersion?, val osVersion: String, val softwareVersion: String) : Response {


    /**
     * Lane5000 accepts two identifiers; fromHwIdentifier matches exactly, so a different case or
     * extra characters yield null.
     */
    internal enum class HwVersion(val hwIdentifiers: Set<String>) {
        Ipp350(setOf("IPP350")),
        Link2500(setOf("LINK2500")),
        Lane3000(setOf("LANE3000")),
        Lane5000(setOf("0080LANE50", "LANE5000")),
        Move5000(setOf("MOVE5000"));

        companion object {
            fun fromHwIdentifier(hwIdentifier: String): HwVersion? {
                return HwVersion.values().firstOrNull { it.hwIdentifiers.contains(hwIdentifier) }
            }
        }
    }

    companion object {

        // Fields are read at fixed byte offsets of the response
        fun from(data: HexString): ReadVersionResponse {
            // Trailing whitespace is trimmed before the lookup, so "LANE3000  " maps to Lane3000;
            // hwIdentifier keeps the trimmed text even when no model matches.
            val hwVersion = data.substring(5..14).toAsciiString().trimEnd()
            return ReadVersionResponse(
                hwIdentifier = hwVersion,
                hwVersion = HwVersion.fromHwIdentifier(hwVersion),
                osVersion = data.substring(23..26).toAsciiString(),
                softwareVersion = data.substring(64..70).toAsciiString()
            )
        }
    }
}
