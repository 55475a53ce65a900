/*
 * Converts TLV numbers between Long and HexString by going through a byte array in both
 * directions: toValue reads the bytes as a Long, and fromValue encodes the Long with
 * toVariableLengthByteArray.
 */
package io.mpos.shared.tlv.references

import io.mpos.shared.toVariableLengthByteArray
import io.mpos.shared.hexstring.HexString
import io.mpos.shared.hexstring.toBytes
import io.mpos.shared.hexstring.toHexString
import io.mpos.shared.hexstring.toLong

/**
 * Maps number values to/from HexString
 */
internal object NumberMapper : TlvMapper<Long> {
    override fun toValue(rawData: HexString): Long {
        return rawData.toBytes().toLong()
    }

    override fun fromValue(value: Long): HexString {
        return value.toVariableLengthByteArray().toHexString()
    }
}
