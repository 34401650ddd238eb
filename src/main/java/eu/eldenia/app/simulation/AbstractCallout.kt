/*
 * Base class for timed simulation events whose start is given as a date string. timeMillis parses
 * that string in the GMT+3 zone and caches the result, and endTimeMillis adds the duration in
 * seconds.
 */
package eu.eldenia.app.simulation

import com.elvishew.xlog.XLog
import java.text.ParseException
import java.util.TimeZone

private val simpleDateFormat get() = SimulationsDataKt.getDateFormat()

abstract class AbstractCallout {

    // Stays -1 until a parse gives a positive value, so a string that fails to parse is parsed
    // again on every access.
    private var timestampMillis: Long = -1

    abstract val time: String

    abstract val duration: Int

    val endTimeMillis: Long
        get() {
            // Example: a timeMillis of 10000 with a duration of 5 gives 15000, while a duration of
            // zero or less gives -1.
            return if (duration <= 0) -1 else this.timeMillis + duration * 1000
        }

    val timestamp get() = timeMillis

    val timeMillis: Long
        get() {
            if (this.timestampMillis > 0) {
                return this.timestampMillis
            }
            try {
                simpleDateFormat.timeZone = TimeZone.getTimeZone("GMT+3")
                val date = simpleDateFormat.parse(this.time)
                this.timestampMillis = date.time
            } catch (nfe: NumberFormatException) {
                XLog.w("ERROR while parsing date: '" + this.time + "' " + nfe.message)
            } catch (aioe: ArrayIndexOutOfBoundsException) {
                XLog.w("ERROR while parsing date: '" + this.time + "' " + aioe.message)
            } catch (pe: ParseException) {
                XLog.w("ERROR while parsing date: '" + this.time + "' " + pe.message)
            }

            return this.timestampMillis
        }
}
