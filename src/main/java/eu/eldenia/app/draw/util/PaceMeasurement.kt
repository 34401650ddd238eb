/*
 * Adds interval values to two sums: cumulativeSum over the object's whole life, and intervalSum
 * with its count since the last reset. It also times the span since the last reset with
 * System.nanoTime.
 */
package eu.eldenia.app.draw.util

import java.text.DecimalFormat
import java.util.concurrent.TimeUnit

class PaceMeasurement(
    _infoFormat: DecimalFormat
) {

    private val infoFormat = _infoFormat
    private val paceFormat = DecimalFormat("#.##")
    private val startNanos = System.nanoTime()

    private var lastNanos = startNanos
    private var intervalCount = 0
    private var cumulativeSum = 0.0
    private var intervalSum = 0.0

    fun addInterval(interval: Double) {
        intervalSum += interval
        cumulativeSum += interval
        ++intervalCount
    }

    fun record(interval: Float) = addInterval(interval.toDouble())

    /**
     * Same as elapsedNanos, so it counts from the last reset, or from construction if no reset has
     * happened.
     */
    fun totalNanos() = elapsedNanos()

    fun flush(value: Int) = reset(value)

    fun elapsedNanos(): Long = System.nanoTime() - lastNanos

    // Starts a new interval: clears the interval sum and count.
    fun reset(value: Int) {
        System.nanoTime() - startNanos
        val previousNanos = lastNanos
        val oneSecondNanos = TimeUnit.SECONDS.toNanos(1L)
        lastNanos = System.nanoTime()
        intervalSum = 0.0
        intervalCount = 0
    }
}
