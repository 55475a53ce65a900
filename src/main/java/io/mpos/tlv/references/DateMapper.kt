/*
 * Converts dates to and from data whose hex digits spell the date as yyMMdd. Parsing that text may
 * yield null.
 */
package io.mpos.tlv.references

import io.mpos.platform.datetime.Date
import io.mpos.platform.datetime.DateFormatter
import io.mpos.util.HexString
import io.mpos.util.hex
import io.mpos.util.toHexString

object DateMapper : TlvMapper<Date> {

    private val formatter = DateFormatter("yyMMdd")

    override fun toValue(rawData: HexString): Date? {
        return formatter.dateFromString(rawData.toString())
    }

    override fun fromValue(value: Date): HexString {
        // Falls back to three zero bytes when the formatted string does not convert to hex.
        return formatter.stringFromDate(value).toHexString() ?: hex("000000")
    }
}
