/*
 * Reads TLV hex data as BCD digits to give a Long, and encodes a Long back into BCD hex.
 */
package io.mpos.shared.tlv.references

import io.mpos.shared.hexstring.HexString
import io.mpos.shared.hexstring.toBCDLong
import io.mpos.shared.toBcdHexString

object BcdNumberMapper : TlvMapper<Long> {
    override fun toValue(rawData: HexString): Long = rawData.toBCDLong()
    override fun fromValue(value: Long): HexString = value.toBcdHexString()
}
