/*
 * Holds an hour and minute shifted by a millisecond offset, and formats them as a locale-specific
 * time on a given calendar day. The constructor is private, so offsetBy is the only way to build a
 * value.
 */
package eu.eldenia.data.astronomy

import android.content.Context
import android.text.format.DateFormat
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.concurrent.TimeUnit

class LocalTime private constructor(private val hour: Int, private val minute: Int) {

  fun formatTime(context: Context, referenceDay: GregorianCalendar): String {
    // Hour and minute are not kept within range. GregorianCalendar is lenient by default, so it
    // rolls them over: 9:-15 becomes 8:45 on the same day.
    val dateTime = GregorianCalendar(
      referenceDay.get(Calendar.YEAR),
      referenceDay.get(Calendar.MONTH),
      referenceDay.get(Calendar.DAY_OF_MONTH),
      hour,
      minute
    )
    return DateFormat.getTimeFormat(context).format(dateTime.time)
  }

  override fun toString(): String {
    return "[$hour:$minute]"
  }

  companion object {

    fun offsetBy(hour: Int, minute: Int, offset: Long): LocalTime {
      val positive = offset >= 0
      val offsetValue = if (positive) offset else -offset
      // Worked example: an offset of -5,400,000 ms gives offsetValue 5,400,000, offsetMinute 30
      // and offsetHour 1. Applied to 10:15, this gives hour 9 and minute -15.
      val offsetMinute = (offsetValue % TimeUnit.HOURS.toMillis(1)) / TimeUnit.MINUTES.toMillis(1)
      val offsetHour = offsetValue / TimeUnit.HOURS.toMillis(1)
      return LocalTime(
        hour + if (positive) offsetHour.toInt() else -offsetHour.toInt(),
        minute + if (positive) offsetMinute.toInt() else -offsetMinute.toInt()
      )
    }
  }
}
