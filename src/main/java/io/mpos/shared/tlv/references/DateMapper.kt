/*
 * Reads and writes dates as yyMMdd digit text held in hex data, with each byte carrying two
 * digits.
 */
package io.mpos.shared.tlv.references

import io.mpos.shared.hexstring.HexString
import io.mpos.shared.hexstring.hex
import io.mpos.shared.hexstring.toHexString
import io.mpos.time.DateFormatter
import java.util.Date

internal object DateMapper : TlvMapper<Date> {

    private val dateFormatter = DateFormatter("yyMMdd")

    /**
     * The hex text is parsed directly as yyMMdd, so the data must hold exactly those six digits.
     */
    override fun toValue(rawData: HexString): Date? {
        return dateFormatter.dateFromString(rawData.toString())
    }

    override fun fromValue(value: Date): HexString {
        // If the formatted digits cannot become hex, the value falls back to 000000.
        return dateFormatter.stringFromDate(value).toHexString() ?: hex("000000")
    }
}
