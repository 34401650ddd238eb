/*
 * Turns one float into text using a UnitSystem's converters and formats, picked by unitType, and
 * caches the resulting string. setValue drops the cache, and formatText rebuilds it when the unit
 * system id or the mode differs from the cached ones.
 */
package eu.eldenia.app.draw.util

/**
 * Formats quantities as text.
 */
class QuantityLabel(
    private var unitType: Int,
    private var abbreviated: Boolean = true
) {

    companion object {}

    private var value = Float.NaN
    private var cachedText: String? = null
    private var cachedSystemId = 0
    private var cachedMode = -1

    constructor() : this(0, false)

    fun setValue(newValue: Float) {
        // NaN never equals itself, so setting NaN again still clears the cached text.
        if(value == newValue) {
            return
        }
        value = newValue
        cachedText = null
    }

    fun hasValue(): Boolean {
        // NaN, the initial value, means no value has been set.
        return !java.lang.Float.isNaN(value)
    }

    fun format(system: UnitSystem?, mode: Int = -1) = formatText(system, mode)

    fun formatText(system: UnitSystem?, mode: Int = -1): String {
        // With a null system nothing is recomputed, and the last cached text is returned, or an
        // empty string if there is none.
        system?.let { unitSystem ->
            val systemId = unitSystem.unit
            if (cachedText == null || cachedSystemId != systemId || cachedMode != mode) {
                cachedSystemId = systemId
                cachedMode = mode
                cachedText = when (unitType) {
                    // depth
                    1 -> system.getDistanceFormat(abbreviated).format(
                        UnitUtils.convertDepth(value.toDouble(), systemId)
                    )

                    // temperature
                    2 -> {
                        // Modes 5 and 7 return an empty string straight away, without storing it
                        // as the cached text.
                        if (mode == 5 || mode == 7) {
                            return ""
                        }
                        val temperature = UnitUtils.convertTemperature(
                            value.toDouble(), systemId
                        )
                        if (mode == 4 || mode == 6) {
                            system.temperatureShortFormat.format(temperature)
                        } else {
                            system.temperatureFormat.format(temperature)
                        }
                    }

                    // distance
                    3 -> system.distanceIntegerFormat.format(
                        UnitUtils.convertDepth(value.toDouble(), systemId)
                    )

                    else -> ""
                }
            }
        }
        return cachedText ?: ""
    }
}
