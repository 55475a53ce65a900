/*
 * Converts Long numbers to and from BCD hex data. It keeps TlvMapper's default padding because
 * getPadding is not overridden.
 */
package io.mpos.shared.tlv.references

import io.mpos.shared.toBcdHexString
import io.mpos.shared.hexstring.HexString
import io.mpos.shared.hexstring.toBCDLong

/**
 * Mapper for [Long] numbers
 */
internal object BcdNumberMapper : TlvMapper<Long> {

    override fun toValue(rawData: HexString): Long {
        return rawData.toBCDLong()
    }

    override fun fromValue(value: Long): HexString {
        return value.toBcdHexString()
    }
}
