/*
 * Maps the integer poi types 0 to 7 to the string tags used for couchbase pois, and finds the tag
 * of the first checked box in a checkbox array.
 */
package eu.eldenia.data.couchbase.migration

import android.widget.CheckBox

import eu.eldenia.common.CommonConfig

object PoiTypeUtils {

    fun getTypeName(type: Int): String {
        return when (type) {
            0 -> "shop"
            1 -> "fishing_place"
            2 -> "wharf"
            3 -> "parking"
            4 -> "picnic"
            5 -> "rent"
            6 -> "weather"
            7 -> "info"
            else -> fallbackTypeName()
        }
    }

    fun getSelectedType(radioBoxes: Array<CheckBox>): String {
        val length = radioBoxes.size

        // Box index i is taken as type i, so only the first checked box counts and an index past 7
        // falls back.
        for (i in 0 until length) if (radioBoxes[i].isChecked) return getTypeName(i)

        return fallbackTypeName()
    }

    // Throws when CommonConfig reports debug, otherwise yields an empty type
    private fun fallbackTypeName(): String {
        if (CommonConfig.isDebugFlag) throw IllegalArgumentException()
        return ""
    }
}
