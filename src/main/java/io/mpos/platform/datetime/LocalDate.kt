package io.mpos.platform.datetime

/**
 * A class representing UTC and local date with timezone in separate fields of local date
 */
interface LocalDate {
    /**
     * Implementations supply both dates; this interface does not check them against localTimeZone.
     */
    val utcDate: Date
    val localDate: Date
    val localTimeZone: TimeZone
}
