/*
 * Extracts a trip id from a file name.
 */
package eu.eldenia.data.utils

fun String.getTripId(): String? = try {
    // "trip_42.db" gives "42"; a name without "." gives null.
    substring(indexOf("_") + 1, lastIndexOf("."))
} catch (e: IndexOutOfBoundsException) {
    e.message
    null
}
