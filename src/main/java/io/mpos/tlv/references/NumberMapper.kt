/*
 * Maps Long values to and from raw bytes. Reading converts the bytes to a Long, and writing
 * produces a byte array whose length varies with the value, rather than BcdNumberMapper's decimal
 * digits.
 */
package io.mpos.tlv.references

import io.mpos.util.HexString
import io.mpos.util.toBytes
import io.mpos.util.toHexString
import io.mpos.util.toLong
import io.mpos.util.toVariableLengthByteArray

object NumberMapper : TlvMapper<Long> {
    override fun toValue(rawData: HexString): Long {
        return rawData.toBytes().toLong()
    }

    override fun fromValue(value: Long): HexString {
        return value.toVariableLengthByteArray().toHexString()
    }
}
