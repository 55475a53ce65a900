/*
 * Converts between Date and text using one SimpleDateFormat pattern, by default two-digit year,
 * month and day.
 */
package io.mpos.platform.datetime

import io.mpos.platform.logging.kLog
import java.text.ParseException
import java.text.SimpleDateFormat

class DateFormatter(format: String = "yyMMdd") {

    private val formatter = SimpleDateFormat(format)

    fun stringFromDate(date: Date): String {
        return formatter.format(date.jvmDate)
    }

    fun dateFromString(string: String): Date? {
        val date = try {
            val jvmDate = formatter.parse(string)
            Date(jvmDate)
        } catch (e: ParseException) {
            kLog.warn("DateFormatter",
                    "Received invalid date string '$string'  for given format: ${formatter.toPattern()}")
            null
        }

        return date
    }
}
