/*
 * Identity mapper: the raw data is the value, so references using it read and write plain hex.
 */
package io.mpos.tlv.references

import io.mpos.util.HexString

object HexStringMapper : TlvMapper<HexString> {
    override fun toValue(rawData: HexString): HexString {
        return rawData
    }

    override fun fromValue(value: HexString): HexString {
        return value
    }
}
