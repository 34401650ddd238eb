/*
 * Averages recorded speeds and derives speed from two Location fixes as metres over seconds.
 */
package eu.eldenia.data.utils

import android.location.Location

object SpeedUtils {

    fun getAverageSpeed(averageSpeeds: List<Float>): Float {
        if (averageSpeeds.isEmpty()) return 0f
        val totalAverage = averageSpeeds.fold(0f, { acc, f ->
            acc + f
        })

        // A sum that is zero or less returns 0, so [2, 4] gives 3 but [-1, 1] gives 0.
        if (totalAverage <= 0) {
            return 0f
        }
        return totalAverage / averageSpeeds.size
    }

    fun calculateSpeed(currentLocation: Location, oldLocation: Location): Float {
        val speedInMs: Float = 0f
        // Location.time is in milliseconds, so this gives seconds, and distanceTo gives metres.
        val timeInSec = (currentLocation.time - oldLocation.time) / 1000f
        val distance = oldLocation.distanceTo(currentLocation).toFloat()

        if (distance <= 0) return speedInMs
        return distance / timeInSec
    }
}
