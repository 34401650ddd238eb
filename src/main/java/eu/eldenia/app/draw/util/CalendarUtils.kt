package eu.eldenia.app.draw.util

import android.content.Context
import android.text.format.DateFormat
import java.util.Date

object CalendarUtils {

    /**
     * Splits a timestamp into its date and its time, each formatted the way the device shows them.
     */
    fun splitDateTime(context: Context, timestamp: Long): Array<String> {
        val date = Date(timestamp)
        return arrayOf(DateFormat.getDateFormat(context).format(date), DateFormat.getTimeFormat(context).format(date))
    }
}
