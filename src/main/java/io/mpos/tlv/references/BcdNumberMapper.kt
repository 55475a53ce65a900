/*
 * Maps Long values to and from binary-coded decimal data, whereas NumberMapper converts through a
 * raw byte array.
 */
package io.mpos.tlv.references

import io.mpos.util.HexString
import io.mpos.util.toBCDLong
import io.mpos.util.toBcdHexString

object BcdNumberMapper : TlvMapper<Long> {
    override fun toValue(rawData: HexString): Long {
        return rawData.toBCDLong()
    }

    override fun fromValue(value: Long): HexString {
        return value.toBcdHexString()
    }
}
