/*
 * Card expiry date as year and month. Construction, parse included, throws MposRuntimeException
 * unless the year is positive and the month lies in 1..12.
 */
package io.mpos.accessories.components.interaction

import io.mpos.errors.ErrorType
import io.mpos.errors.MposRuntimeException
import io.mpos.shared.errors.DefaultMposError

data class ExpiryDate(val year: Int, val month: Int) {
    companion object {
        private const val LAST_MONTH_IN_YEAR = 12
        /**
         * Reads month first, then year: "03/27" gives month 3, year 27. A missing "/" or non-digit
         * text throws before validation.
         */
        fun parse(date: String): ExpiryDate {
            val parts = date.split("/")
            val month = parts[0].toInt()
            val year = parts[1].toInt()
            return ExpiryDate(year,month)
        }
    }

    init {
        if (year <= 0) {
            throw MposRuntimeException(DefaultMposError(ErrorType.PARAMETER_INVALID, "year($year) has to be greater than 0"))
        }
        if (month !in 1..LAST_MONTH_IN_YEAR) {
            throw MposRuntimeException(DefaultMposError(ErrorType.PARAMETER_INVALID, "month($month) has to be within [1;12]"))
        }
    }
}
