/*
 * Supplies DecimalFormat instances that append the current unit label to distances and
 * temperatures. setUnit stores the code, refreshes the shared UnitLabels and clears every cached
 * format. Each getter then builds its format from the labels on first access and reuses it until
 * the unit changes. setUnit must run first: in debug builds, reading labels before that throws.
 */
package eu.eldenia.app.draw.util

import android.content.Context

import eu.eldenia.common.BuildFlavor

import java.text.DecimalFormat

class UnitSystem {

    private var initialized: Boolean = false

    var unit: Int = 0
        private set

    /**
     * This format has no label and is shared by every unit; it is returned when full labels are
     * off.
     */
    private val oneDecimalFormat: DecimalFormat = DecimalFormat("0.0")

    private var cachedDistanceFormat: DecimalFormat? = null

    private var cachedDistanceIntegerFormat: DecimalFormat? = null

    private var cachedTemperatureShortFormat: DecimalFormat? = null

    private var cachedTemperatureFormat: DecimalFormat? = null

    private val unitLabels = UnitLabels()

    val distanceIntegerFormat: DecimalFormat
        get() {

            if (null == cachedDistanceIntegerFormat) {
                // With a label of m the pattern is 0'm', so 12.6 prints as 13m.
                cachedDistanceIntegerFormat = DecimalFormat("0" + labels.distanceLabel.quote())
            }

            return cachedDistanceIntegerFormat!!
        }

    val temperatureShortFormat: DecimalFormat
        get() {

            if (null == cachedTemperatureShortFormat) {
                // The "0.#" pattern drops a zero fraction, so 20.0 prints as 20 and 20.5 as 20.5,
                // each followed by the label.
                cachedTemperatureShortFormat = DecimalFormat("0.#" + labels.temperatureLabel.quote())
            }

            return cachedTemperatureShortFormat!!
        }

    val temperatureFormat: DecimalFormat
        get() {

            if (null == cachedTemperatureFormat) {
                cachedTemperatureFormat = DecimalFormat("0.0" + labels.temperatureLabel.quote())
            }

            return cachedTemperatureFormat!!
        }

    fun getDistanceFormat(displayFullLabels: Boolean): DecimalFormat {
        if (!displayFullLabels) {
            return oneDecimalFormat
        }

        if (null == cachedDistanceFormat) {
            cachedDistanceFormat = DecimalFormat("0.0" + labels.distanceLabel.quote())
        }
        return cachedDistanceFormat!!
    }

    /**
     * Set unit system of this instance. This must be called once before this instance use.
     */
    fun setUnit(context: Context, unit: Int) {

        // A repeat call with the same code leaves caches and labels alone. The first call always
        // runs, even for unit 0, because initialized tells it apart from the default.
        if (initialized && this.unit == unit) return

        this.unit = unit
        // Clearing every cache makes each getter rebuild with the new label on its next access.
        cachedDistanceFormat = null
        cachedDistanceIntegerFormat = null
        cachedTemperatureShortFormat = null
        cachedTemperatureFormat = null
        unitLabels.update(context, unit)

        initialized = true
    }

    fun setup(context: Context, unit: Int) = setUnit(context, unit)

    private val labels: UnitLabels
        get() {

            // Only debug builds enforce the setUnit precondition; other builds return the labels
            // even if they are still empty.
            if (BuildFlavor.isDebugVariant && !initialized) {
                throw UnsupportedOperationException("labels not initialized")
            }

            return unitLabels
        }

    /**
     * Wraps the label in single quotes so DecimalFormat treats it as literal text.
     */
    private fun String.quote(): String {
        return "'" + this + "'"
    }

}
