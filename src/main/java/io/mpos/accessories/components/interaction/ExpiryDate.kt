/*
 * Holds a card expiry year and month, checked on construction, and parses them from text with the
 * month before the year.
 */
package io.mpos.accessories.components.interaction

import io.mpos.errors.ErrorType
import io.mpos.errors.MposRuntimeException

data class ExpiryDate(
    val year: Int,
    val month: Int
) {
    init {
        if (year <= 0) {
            throw MposRuntimeException(ErrorType.PARAMETER_INVALID, "year($year) has to be greater than 0")
        }
        if (month !in 1..LAST_MONTH_IN_YEAR) {
            throw MposRuntimeException(ErrorType.PARAMETER_INVALID, "month($month) has to be within [1;${LAST_MONTH_IN_YEAR}]")
        }
    }

    companion object {

        private const val LAST_MONTH_IN_YEAR = 12

        // Expects the month first, then the year, separated by "/"
        fun parse(date: String): ExpiryDate {
            val components = date.split("/").toTypedArray()
            // For "12/25" the month is 12 and the year is 25; the year is kept as written. A
            // missing part or non-numeric text throws before any range check.
            val month = components[0].toInt()
            val year = components[1].toInt()
            return ExpiryDate(year = year, month = month)
        }
    }
}
