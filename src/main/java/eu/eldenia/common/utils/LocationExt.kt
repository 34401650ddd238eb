/*
 * Moves coordinates between Location objects, maps with "latitude" and "longitude" keys, and
 * display strings. It also measures the distance to a target point.
 */
package eu.eldenia.common.utils

import android.location.Location

/**
 * Changes the receiver itself and returns it, so calls can be chained.
 */
fun Location.withCoordinates(latitude: Double, longitude: Double): Location {
    setLatitude(latitude)
    setLongitude(longitude)
    return this
}

/**
 * Returns null for a null map, a value that is not a map, or a missing or non-numeric coordinate.
 * A missing key becomes "null", which fails to parse.
 */
fun Location.setLocationFromMap(map: Any?) = try {
    if (map == null) {
        null
    } else {
        val data = map as Map<*, *>
        withCoordinates(data["latitude"].toString().toDouble(), data["longitude"].toString().toDouble())
    }
} catch(exception: Exception) {
    null
}

/**
 * A null location gives a map with both values null.
 */
fun Location?.toMap(): Map<String, Double?> = mapOf<String, Double?>("latitude" to this?.latitude, "longitude" to this?.longitude)

/**
 * @param targetLatitude    latitude of destination
 * @param targetLongitude   longitude of destination
 * @return
 * distance in meters
 */
fun Location.distanceTo(targetLatitude: Double, targetLongitude: Double): Float {
    val distance = FloatArray(1)
    Location.distanceBetween(latitude, longitude, targetLatitude, targetLongitude, distance)
    return distance[0]
}


/**
 * A null location gives an empty string.
 */
fun Location?.toCoordinateString() = if (this == null) "" else "$latitude, $longitude"
