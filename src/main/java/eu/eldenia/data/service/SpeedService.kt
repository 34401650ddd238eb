/*
 * Turns successive location fixes into a smoothed speed. updateSpeed runs calculateSpeed, which
 * keeps the previous fix, rejects outliers and averages the last eight accepted readings, and then
 * arms a delayed stale check. Both paths share the speed, the history, the previous fix and the
 * last-update time.
 */
package eu.eldenia.data.service

import android.location.Location
import android.location.LocationManager
import android.os.Handler
import eu.eldenia.data.utils.SpeedUtils

class SpeedService {

    companion object {
        private const val STALE_TIMEOUT_MS = 3000L
        private const val SPEED_UTILS_SIZE = 8
        private const val SPEED_LOST_TIMEOUT_MS = 15000L // 15 seconds
        private const val MAX_SPEED_THRESHOLD = 15
        private const val LOCATION_NO_CHANGE_THRESHOLD_METERS = 100L
    }

    private var speed: Float = 0f
    private var lastUpdateTime: Long = 0
    private val speedHistory: ArrayList<Float> = ArrayList()
    private var lastLocation: Location? = null

    fun updateSpeed(location: Location): Float {
        speed = calculateSpeed(location)
        scheduleStaleReset()
        return speed
    }

    /**
     * Runs only while speed is above zero, posting on the calling thread's Looper, which Handler()
     * requires. If no fix arrived for over 3000 ms, it replays the last position stamped with the
     * current time; that call schedules another check, so the chain continues while speed stays
     * above zero.
     */
    private fun scheduleStaleReset() {
        if (speed > 0) {
            Handler().postDelayed({
                if (System.currentTimeMillis() - lastUpdateTime > STALE_TIMEOUT_MS) {
                    lastLocation?.let {
                        updateSpeed(Location(LocationManager.GPS_PROVIDER).apply {
                            time = System.currentTimeMillis()
                            latitude = it.latitude
                            longitude = it.longitude
                        })
                    }
                }
            }, STALE_TIMEOUT_MS)
        }
    }

    fun calculateSpeed(newLocation: Location): Float {
        lastUpdateTime = System.currentTimeMillis()
        if (lastLocation == null) {
            lastLocation = newLocation
            return 0f
        }

        // The gap is measured by fix timestamps, not wall clock; over 15 s the history is dropped
        // and the new fix starts a fresh baseline.
        if (newLocation.time - lastLocation!!.time > SPEED_LOST_TIMEOUT_MS) {
            //don't use speed history
            speedHistory.clear()
            lastLocation = newLocation
            return 0f
        }
        val distance = lastLocation!!.distanceTo(newLocation)
        val newSpeed = SpeedUtils.calculateSpeed(newLocation, lastLocation!!)
        // An outlier above 15 keeps both the previous speed and the previous fix, so the next fix
        // is measured from the older one.
        if (newSpeed > MAX_SPEED_THRESHOLD) {
            return speed
        }
        // a jump this large between fixes resets the speed and its history
        if (distance > LOCATION_NO_CHANGE_THRESHOLD_METERS) {
            speedHistory.clear()
            speed = 0f
            lastLocation = newLocation
            return speed
        }

        speedHistory.add(newSpeed)

        // This is a sliding window: a ninth reading evicts the oldest, so the average covers at
        // most eight.
        if (speedHistory.size > SPEED_UTILS_SIZE) {
            speedHistory.removeAt(0)
        }

        speed = SpeedUtils.getAverageSpeed(speedHistory)
        lastLocation = newLocation

        return speed
    }
}
