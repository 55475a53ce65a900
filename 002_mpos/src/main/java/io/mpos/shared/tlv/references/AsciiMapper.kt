/*
 * Maps TLV hex data to and from ASCII text, with byte 48 as the padding used when a value is
 * fitted to a length.
 */
package io.mpos.shared.tlv.references

import io.mpos.shared.b
import io.mpos.shared.hexstring.HexString
import io.mpos.shared.hexstring.toAsciiString

object AsciiMapper : TlvMapper<String> {
    override fun toValue(rawData: HexString): String = rawData.toAsciiString()
    override fun fromValue(value: String): HexString = HexString.fromAscii(value)
    override val padding: Byte
        get() = 48.b()
}
