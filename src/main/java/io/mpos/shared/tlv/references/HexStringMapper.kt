/*
 * Passes hex data through unchanged in both directions, for tags whose values stay raw.
 */
package io.mpos.shared.tlv.references

import io.mpos.shared.hexstring.HexString

internal object HexStringMapper : TlvMapper<HexString> {

    override fun toValue(rawData: HexString): HexString {
        return rawData
    }

    override fun fromValue(value: HexString): HexString {
        return value
    }
}
