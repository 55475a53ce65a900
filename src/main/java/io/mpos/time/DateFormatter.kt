/*
 * Wraps one SimpleDateFormat built from the given pattern to format dates and parse strings. A
 * string that fails to parse is logged as a warning and returned as null.
 */
package io.mpos.time

import io.mpos.logger.logWarn
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

internal class DateFormatter(format: String) {
    private val format: SimpleDateFormat = SimpleDateFormat(format)

    fun stringFromDate(date: Date): String = format.format(date)

    fun dateFromString(string: String): Date? =
            try {
                format.parse(string)
            } catch (e: ParseException) {
                logWarn("DateFormatter","Received invalid date string '$string'  for given format: ${format.toPattern()}")
                null
            }
}
