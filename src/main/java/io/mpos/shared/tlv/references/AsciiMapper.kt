/*
 * Maps between strings and hex data by ASCII-encoding the characters. When a value is fitted to a
 * tag's length, it is padded with byte 48.
 */
package io.mpos.shared.tlv.references

import io.mpos.shared.b
import io.mpos.shared.hexstring.HexString
import io.mpos.shared.hexstring.toAsciiString

/**
 * Mapper for [String] data
 */
internal object AsciiMapper : TlvMapper<String> {

    override fun toValue(rawData: HexString): String {
        return rawData.toAsciiString()
    }

    override fun fromValue(value: String): HexString {
        return HexString.fromAscii(value)
    }

    override fun getPadding(): Byte {
        return 48.b()
    }
}
