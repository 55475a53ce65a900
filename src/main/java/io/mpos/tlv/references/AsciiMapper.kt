/*
 * Maps strings to and from their ASCII byte form, and supplies the padding byte that
 * AbstractTlvReference passes to fitIn when building items.
 */
package io.mpos.tlv.references

import io.mpos.util.HexString
import io.mpos.util.toByte as asByte
import io.mpos.util.toAsciiString

object AsciiMapper : TlvMapper<String> {
    override fun toValue(rawData: HexString): String {
        return rawData.toAsciiString()
    }

    override fun fromValue(value: String): HexString {
        return HexString.fromAscii(value)
    }

    // ASCII '0'
    override val padding: Byte
        get() = 48.asByte()
}
