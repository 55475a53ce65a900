/*
 * Maps TLV time fields using the pattern HHmmss. The hex text is parsed directly as digits, so raw
 * "123045" reads as 12:30:45, and formatting works the other way.
 */
package io.mpos.shared.tlv.references

import io.mpos.shared.hexstring.HexString
import io.mpos.shared.hexstring.hex
import io.mpos.shared.hexstring.toHexString
import io.mpos.time.DateFormatter
import java.util.Date

/**
 * Maps time values to/from HexString
 */
internal object TimeMapper : TlvMapper<Date> {
    private val timeFormatter: DateFormatter = DateFormatter("HHmmss")
    override fun toValue(rawData: HexString): Date? {
        return timeFormatter.dateFromString(rawData.toString())
    }

    override fun fromValue(value: Date): HexString {
        // If the formatted string cannot become a HexString, the value "000000" is returned
        // instead.
        return timeFormatter.stringFromDate(value).toHexString() ?: hex("000000")
    }
}
