/*
 * Pulls the serial number out of a capabilities payload by splitting on 0x00 bytes after the first
 * eight.
 */
package io.mpos.accessories.ingenico.commands.ram

import io.mpos.accessories.ingenico.commands.interfaces.Response
import io.mpos.util.HexString
import io.mpos.util.HexStringDelimiterBuffer
import io.mpos.util.hex
import io.mpos.util.toAsciiString

internal data class ReadCapabilitiesResponse(val serialNumber: String) : Response {
    companion object {
        fun from(data: HexString): ReadCapabilitiesResponse {
            val buffer = HexStringDelimiterBuffer(data.splitFromStart(8).second, hex("00"))
            buffer.next() // skip
            buffer.next() // skip
            buffer.next() // skip
            // If the fourth segment equals hex(""), one more is dropped, and the serial comes from
            // segment six instead of five; a missing segment yields an empty serial.
            if (buffer.next() == hex("")) { // skip
                buffer.next()
            }
            return ReadCapabilitiesResponse(serialNumber = buffer.next()?.toAsciiString().orEmpty())
        }
    }
}
