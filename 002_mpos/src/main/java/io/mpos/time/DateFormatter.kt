/*
 * Wraps one SimpleDateFormat pattern to turn dates into strings and back. A string that does not
 * parse is logged as a warning and yields null instead of an exception.
 */
package io.mpos.time

import io.mpos.logger.logWarn
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

class DateFormatter(format: String) {

    private val format = SimpleDateFormat(format)

    fun stringFromDate(date: Date): String {
        return format.format(date)
    }

    fun dateFromString(string: String): Date? {
        return try {
            format.parse(string)
        } catch (e: ParseException) {
            logWarn(
                "DateFormatter",
                "Received invalid date string '$string'  for given format: ${format.toPattern()}"
            )
            null
        }
    }
}
