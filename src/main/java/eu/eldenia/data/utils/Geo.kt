/*
 * Converts between Android Location objects and MapPos values, which store longitude as x and
 * latitude as y. It also builds an accuracy ring in WGS84 degrees and projects each vertex with
 * the given Projection.
 */
package eu.eldenia.data.utils

import android.location.Location
import android.location.LocationManager
import com.rallevia.core.MapPos
import com.rallevia.core.MapPosVector
import com.rallevia.projections.Projection

object Geo {

    // Java callers reach the object as instance
    @JvmField val instance = this

    fun toMapPos(location: Location): MapPos = MapPos(location.longitude, location.latitude)

    fun wgs84MapPos(location: Location) = toMapPos(location)

    fun toLocation(locationWgs84: MapPos): Location {
        // The new Location is marked as coming from the GPS provider and is stamped with the
        // current time, not with a fix time.
        val location = Location(LocationManager.GPS_PROVIDER)
        location.latitude = locationWgs84.y
        location.longitude = locationWgs84.x
        location.time = System.currentTimeMillis()
        return location
    }

    /**
     * The arguments come latitude first but are stored longitude first to match MapPos.
     */
    fun createMapPos(latitude: Double, longitude: Double) = MapPos(longitude, latitude)

    // Closed polygon of points around the location at the accuracy distance, projected from WGS84
    fun getAccuracyCircle(location: Location, proj: Projection): MapPosVector {
        val radiusInMeters = location.accuracy
        val center = MapPos(location.longitude, location.latitude)
        // WGS84 equatorial Earth radius in metres, used to turn metre offsets into degrees.
        val radius: Double = 6378137.0
        val vector = MapPosVector()

        for (cx in 0..50) {
            // cx runs 0 to 50, and cx % 50 makes the 51st vertex repeat the first, which closes
            // the ring.
            val angle = 2 * Math.PI * (cx % 50) / 50
            val dx = radiusInMeters * Math.cos(angle)
            val dy = radiusInMeters * Math.sin(angle)
            // Dividing by cos(latitude) widens the longitude step toward the poles; a 10 m offset
            // is about 0.0000898° at the equator and 0.00018° at 60° latitude.
            val lngDiff = (dx / radius * (180.0 / Math.PI) / Math.cos(Math.PI * center.y / 180.0))
            val latDiff = (dy / radius * (180.0 / Math.PI))

            val vertex2 = MapPos(center.x + lngDiff, center.y + latDiff)
            vector.add(proj.fromWgs84(vertex2))
        }
        return vector
    }
}
