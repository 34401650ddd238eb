/*
 * Measures time spent per label over a reporting window and logs each label's share of that
 * window. start creates a sorted map and records the window start on first use, then returns a
 * started accumulator for the label. logTimings stops every accumulator, logs its percentage,
 * milliseconds and start count, resets it, and begins a new window. The map and startNanos are
 * shared state, and map lookups and the report loop run under the decimalFormat lock.
 */
package eu.eldenia.app.draw.util

import com.elvishew.xlog.XLog

import eu.eldenia.common.BuildFlavor
import eu.eldenia.common.utils.adapter.TimeAccumulator

import java.text.DecimalFormat
import java.util.Locale
import java.util.TreeMap
import java.util.concurrent.TimeUnit

/**
 * CPU time tracing for development. Get an already started accumulator with [start] and log the collected timings with [logTimings].
 *
 * Logging does nothing if not debug variant.
 */
object TimeTracer {

    /**
     * Accummulator start nanos. This will be reset after logging timings.
     */
    private var startNanos: Long = 0L

    /**
     * Accummulators, identified by a label.
     */
    private var accumulators: MutableMap<String, TimeAccumulator>? = null

    /**
     * Formats the logged numbers. Also used as sync lock for the accumulator map, as entries might be added in different threads.
     */
    private val decimalFormat = DecimalFormat("#.##")

    /**
     * Return a TimeAccumulator with given identifying label. The returned instance is already start()-ed! Always returns a result even if not in debug variant.
     *
     * @param label The label via which a TimeAccumulator instance is retrieved.
     */
    fun start(label: String): TimeAccumulator {

        // Only the first call creates the map and stamps the window start; the empty let block
        // does nothing once the map exists.
        synchronized(decimalFormat) {
            accumulators?.let {

            } ?: run {
                // A TreeMap keeps keys sorted, so the report lists labels alphabetically.
                accumulators = TreeMap()
                startNanos = System.nanoTime()
            }
        }

        // Lookup and insert happen under one lock, so threads asking for the same new label share
        // one instance.
        val accuminatorFor = synchronized(decimalFormat) {
            accumulators!![label] ?: TimeAccumulator().also {
                accumulators!![label] = it
            }
        }

        // The accumulator is started outside the lock.
        accuminatorFor.start()

        return accuminatorFor
    }

    fun report() = logTimings()

    /**
     * Logs timings to console and resets timers.
     */
    fun logTimings() {

        // Outside debug builds this returns before anything is stopped or reset, and startNanos
        // keeps its value.
        if (!BuildFlavor.isDebugVariant) return

        val buffer = StringBuilder()

        synchronized(decimalFormat) {

            val elapsedNanos = System.nanoTime() - startNanos
            // For example, 2,500,000,000 elapsed nanoseconds gives 2.5 seconds.
            val elapsedSeconds = elapsedNanos.toDouble() / TimeUnit.SECONDS.toNanos(1)

            buffer.append(String.format(Locale.US, "Timings for last %s seconds", decimalFormat.format(elapsedSeconds)))

            // The map is created only in start, so start must have been called at least once
            // before this.
            for (entry in accumulators!!) {

                val label = entry.key
                val accumulator = entry.value

                accumulator.stop()

                val elapsedMillis = accumulator.elapsedMillis
                // A label with zero elapsed milliseconds is reset and left out of the report.
                if (elapsedMillis != null && 0L == elapsedMillis) {
                    accumulator.reset()
                    continue
                }

                // milliseconds per elapsed second, as a percentage
                buffer.append("\n  ").append(label).append(": ").append(decimalFormat.format(elapsedMillis!! * 0.1 / elapsedSeconds)).append('%')
                // For example, 250 ms in a 2.5 second window gives 250 × 0.1 / 2.5 = 10% on the
                // line above, followed here by "(250ms, N steps)".
                buffer.append(" (").append(decimalFormat.format(elapsedMillis)).append("ms").append(", ").append(accumulator.startCount).append(" steps").append(")")

                accumulator.reset()
            }
        }

        // The whole report goes out in one log call, built under the lock and emitted after it is
        // released.
        XLog.tag("!dtt").i(buffer.toString())

        // The next window starts after the log call and outside the lock.
        startNanos = System.nanoTime()
    }
}
