/*
 * Converts between timestamps, calendars and display strings. Parsing splits a hyphenated
 * year-month-day string, and formatting uses either platform locale formats or a fixed
 * day-month-year pattern.
 */
package eu.eldenia.common.utils

import android.content.Context

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

fun formatTimestamp(format: SimpleDateFormat?, timestamp: Long): String {
    // Builds the default-locale formatter with a medium date and a short time on each call.
    return SimpleDateFormat.getDateTimeInstance(
            SimpleDateFormat.MEDIUM,
            SimpleDateFormat.SHORT).format(timestamp)
}

fun parseDate(date: String): GregorianCalendar? {
    val parts = date.split("-".toRegex()).dropLastWhile { it.isEmpty() }
    if (parts.size < 3) {
        return null
    }
    // Calendar months are zero-based, so a month part of 3 becomes 2. A non-numeric part makes
    // toInt throw.
    return GregorianCalendar(
            parts[0].toInt(), parts[1].toInt() - 1,
            parts[2].toInt())
}

fun formatDate(format: DateFormat?, cal: Calendar, ctx: Context): String {
    return android.text.format.DateFormat.getDateFormat(ctx).format(cal.time)
}

fun formatDayMonthYear(format: SimpleDateFormat?, millis: Long): String {
    val tsdf = SimpleDateFormat("dd MMM yyyy")
    return tsdf.format(Date(millis))
}
