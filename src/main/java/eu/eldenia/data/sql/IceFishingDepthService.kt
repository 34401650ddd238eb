/*
 * Turns depth values pushed in through start into one settled reading for the listener. After
 * setEnabled(true), each start call stores its ContentValues and "depth", and the first call also
 * starts a Timer that ticks every DELAY ms. Each tick, under the service lock, collects the depth
 * rounded to one decimal. Three equal readings in a row are reported, and the service then stops
 * and disables itself. A tick with no new start call since the previous tick also stops it.
 */
package eu.eldenia.data.sql

import android.content.ContentValues
import java.util.Timer
import java.util.TimerTask
import kotlin.math.pow

class IceFishingDepthService(private val listener: DepthUpdateListener) {

    private var timer: Timer? = null
    private var timerTask: TimerTask? = null
    private var started = false
    private var lastValues: ContentValues? = null
    private var enabled = false

    /**
     * -2.0 marks a reset state set by stop, and -1.0 marks a value already used by a tick; start
     * overwrites either with a fresh reading.
     */
    private var depth = -2.0
    private val readings = ArrayList<Double>()

    private fun createTask() {
        timerTask = object : TimerTask() {
            override fun run() {
                synchronized(this@IceFishingDepthService) {
                if (depth != -2.0) {
                    // Any negative depth other than the reset marker ends the measuring, including
                    // the -1.0 left by the previous tick when start was not called again.
                    if (depth < 0) {
                        stop()
                        return
                    }
                }
                if (readings.size < 3) {
                    val depth = roundToPlaces(depth, 1)
                    readings.add(depth)
                }

                // Report the depth once three rounded readings in a row are equal
                if (readings.size == 3) {
                    val firstReading = readings[0]
                    val secondReading = readings[1]
                    val thirdReading = readings[2]
                    if (firstReading == secondReading && secondReading == thirdReading) {
                        // Reports the unrounded field value, because the rounded copy is local to
                        // the block that adds readings.
                        listener.onDepthUpdate(lastValues, depth)
                        stop()
                    }
                    readings.clear()
                } else if (readings.size > 1) {
                    val firstValue = readings[0]
                    for (i in 1 until readings.size) {
                        if (firstValue != readings[i]) {
                            // A mismatch drops every reading, the newest one too, so 3.4 followed
                            // by 3.5 leaves an empty list and the count restarts from zero.
                            readings.clear()
                            break
                        }
                    }
                }
                depth = -1.0
                }
            }
        }
    }

    @Synchronized
    fun start(values: ContentValues) {
        if (enabled) {
            lastValues = values
            depth = lastValues?.getAsDouble("depth")!!

            if (!started) {
                timer = Timer()
                createTask()

                started = true
                timer?.schedule(timerTask, DELAY.toLong(), DELAY.toLong())
            }
        }
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    @Synchronized
    fun stop() {
        if (started) {
            timerTask!!.cancel()
            timer?.cancel()
            timer?.purge()
            readings.clear()
            setEnabled(false)
            depth = -2.0
            started = false
            timer = null
            timerTask = null
        }
    }

    interface DepthUpdateListener {
        fun onDepthUpdate(values: ContentValues?, depth: Double)
    }

    companion object {

        private const val DELAY = 5000

        private fun roundToPlaces(`val`: Double, places: Int): Double {
            val pow = 10.0.pow(places.toDouble()).toInt()
            return Math.round(`val` * pow).toDouble() / pow
        }
    }
}
