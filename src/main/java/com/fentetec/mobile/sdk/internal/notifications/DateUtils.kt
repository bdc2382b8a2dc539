package com.fentetec.mobile.sdk.internal.notifications

import android.annotation.SuppressLint
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

/**
 * Utility class for date time operations.
 */
internal object DateUtils {
    /**
     * Pattern Z reads an offset without a colon, such as +0000; formatting is in UTC.
     */
    @SuppressLint("SimpleDateFormat")
    private var dateFormat: SimpleDateFormat =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")

    init {
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
    }

    /**
     * Parses a date text and returns a java.util.Date.
     *
     * @param stringDate String representing an ISO 8601 formatted date time string.
     * @return Date or null if the input stringDate is blank.
     * @throws ParseException if stringDate is not at parsable date.
     */
    @Throws(ParseException::class)
    fun parseDate(stringDate: String): Date? {
        var stringDate = stringDate
        if (stringDate.isBlank()) {
            return null
        }

        // Drops a colon from the offset so that Z can read it: "2021-03-04T05:06:07.000+01:00"
        // becomes "...+0100".
        if (stringDate[stringDate.length - 3] == ':') {
            val sb = StringBuilder(stringDate)
            sb.deleteCharAt(stringDate.length - 3)
            stringDate = sb.toString()
        }

        return dateFormat.parse(stringDate)
    }

    /**
     * Returns an string representation of the date.
     *
     * @param date  Date to format.
     * @return An ISO 8601 formatted date time string.
     */
    fun formatDate(date: Date): String = dateFormat.format(date)
}
