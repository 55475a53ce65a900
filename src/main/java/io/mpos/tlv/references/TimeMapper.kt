package io.mpos.tlv.references

import io.mpos.platform.datetime.Date
import io.mpos.platform.datetime.DateFormatter
import io.mpos.util.HexString
import io.mpos.util.hex
import io.mpos.util.toHexString

/**
 * Maps the 6 trailing HH mm ss to a [Date]. HH mm ss are the hour, minutes and seconds
 * of the time.
 */
object TimeMapper : TlvMapper<Date> {

    /**
     * Six digits with no separators, so 13:45:02 is "134502".
     */
    private val formatter: DateFormatter = DateFormatter("HHmmss")

    override fun toValue(rawData: HexString): Date? = formatter.dateFromString(rawData.toString())

    /**
     * If the formatted text cannot become hex, 00:00:00 is written instead.
     */
    override fun fromValue(value: Date): HexString = formatter.stringFromDate(value).toHexString() ?: "000000".hex()

}
