/*
 * Parses backend date strings by trying a fixed list of patterns in order and taking the first one
 * that reads through to the end of the input. Formatting always throws.
 */
package com.pelvinex.utils

import java.text.DateFormat
import java.text.FieldPosition
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

/**
 * Reads the dates the backend sends: ISO 8601 date-times with offset, with or without
 * milliseconds, and plain dates such as "2030-05-01" (read as midnight UTC). Formatting is not
 * supported.
 */
class BackendDeserializeOnlyDateFormat : DateFormat() {

    /**
     * DateFormat leaves these inherited fields null, and inherited methods such as setTimeZone and
     * hashCode use them; parsing itself uses its own formats.
     */
    init {
        calendar = GregorianCalendar(TimeZone.getTimeZone("UTC"), Locale.US)
        numberFormat = java.text.NumberFormat.getIntegerInstance(Locale.US)
    }

    override fun format(date: Date, toAppendTo: StringBuffer, fieldPosition: FieldPosition): StringBuffer {
        throw UnsupportedOperationException("BackendDeserializeOnlyDateFormat only parses dates")
    }

    override fun parse(source: String, pos: ParsePosition): Date? {
        for (pattern in PATTERNS) {
            // A new SimpleDateFormat is made for each attempt because it is not thread-safe.
            // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling
            // them over, and patterns without an offset read as UTC.
            val format = SimpleDateFormat(pattern, Locale.US).apply {
                timeZone = TimeZone.getTimeZone("UTC")
                isLenient = false
            }
            val attempt = ParsePosition(pos.index)
            val date = format.parse(source, attempt)
            // The parse must end at the end of the input, so a prefix match is not enough:
            // "2030-05-01T10:00" fails the four time patterns, and "yyyy-MM-dd" stops at index 10,
            // so it is rejected too.
            if (date != null && attempt.index == source.length) {
                pos.index = attempt.index
                return date
            }
        }
        // On failure pos.index is left unchanged and errorIndex points at the start position.
        pos.errorIndex = pos.index
        return null
    }

    override fun clone(): Any = BackendDeserializeOnlyDateFormat()

    private companion object {
        val PATTERNS = listOf(
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd"
        )
    }
}
