/*
 * Turns an integer unit code into localized distance and temperature labels and keeps the latest
 * pair. Only update writes the properties, so both stay empty strings until update has run.
 */
package eu.eldenia.app.draw.util

import android.content.Context

import eu.eldenia.app.draw.R

class UnitLabels {

    var distanceLabel: String = ""
        private set

    var temperatureLabel: String = ""
        private set

    fun update(context: Context, unit: Int) {
        distanceLabel = distanceLabel(context, unit)
        temperatureLabel = temperatureLabel(context, unit)
    }

    companion object {

        fun distanceLabel(context: Context, unit: Int): String {
            // Codes 1 and 3 both map to feet and 2 to fathom; 0 and any unknown code fall back to
            // metre.
            return when (unit) {
                0 -> context.getString(R.string.metre)
                1 -> context.getString(R.string.feet)
                2 -> context.getString(R.string.fathom)
                3 -> context.getString(R.string.feet)
                else -> context.getString(R.string.metre)
            }
        }

        fun temperatureLabel(context: Context, unit: Int): String {
            // Codes 1 and 2 give Fahrenheit; 0, 3 and unknown codes give Celsius, so code 3 pairs
            // feet with Celsius.
            return when (unit) {
                0 -> context.getString(R.string.celsius)
                1 -> context.getString(R.string.farenheit)
                2 -> context.getString(R.string.farenheit)
                3 -> context.getString(R.string.celsius)
                else -> context.getString(R.string.celsius)
            }
        }

    }

}
