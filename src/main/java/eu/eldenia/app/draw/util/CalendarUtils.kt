package eu.eldenia.app.draw.util

import android.content.Context
import android.text.format.DateFormat
import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

object CalendarUtils {

    // Java callers reach the object as Companion too
    @JvmField val Companion = this

    /**
     * Splits a timestamp into its date and its time, each formatted the way the device shows them.
     */
    fun splitDateTime(context: Context, timestamp: Long): Array<String> {
        val date = Date(timestamp)
        return arrayOf(DateFormat.getDateFormat(context).format(date), DateFormat.getTimeFormat(context).format(date))
    }

    fun isWeekend(date: Calendar): Boolean {
        val day = date.get(Calendar.DAY_OF_WEEK)
        return day == Calendar.SATURDAY || day == Calendar.SUNDAY
    }

    /** The short name of a Calendar.DAY_OF_WEEK value in the app's language. */
    fun getDayOfWeekName(dayOfWeek: Int, context: Context): String =
        DateFormatSymbols.getInstance(context.resources.configuration.locales[0]).shortWeekdays[dayOfWeek]

    /** The day and month, short, as the device's language orders them ("Dec 18"). */
    fun formatMonthDay(date: GregorianCalendar): String {
        val locale = Locale.getDefault()
        return SimpleDateFormat(DateFormat.getBestDateTimePattern(locale, "MMMd"), locale).format(date.time)
    }

    fun formatWeekDay(date: GregorianCalendar, context: Context): String =
        getDayOfWeekName(date.get(Calendar.DAY_OF_WEEK), context)
}
