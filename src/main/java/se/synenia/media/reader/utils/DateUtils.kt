package se.synenia.media.reader.utils

import org.joda.time.LocalDate

/**
 * Year-month-day order with digits only, whatever the device locale.
 */
object DateUtils {
    /** The date as the reports carry it, e.g. "2024-03-05"; empty when there is none. */
    fun toMediumDateStamp(date: LocalDate?): String = date?.toString("yyyy-MM-dd").orEmpty()
}
