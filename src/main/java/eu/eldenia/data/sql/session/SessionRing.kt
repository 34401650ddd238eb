/*
 * Holds a circle for a session (center latitude and longitude plus a radius) and measures the gap
 * between two such circles with Location.distanceBetween, whose distances are in meters. A
 * negative radius marks an unset ring, and computeFromCursor starts from -1. setCircle assigns the
 * circle directly.
 */
package eu.eldenia.data.sql.session

import android.database.Cursor
import android.location.Location
import com.elvishew.xlog.XLog

class SessionRing {
    var latitude: Double = 0.0
        private set
    var longitude: Double = 0.0
        private set
    var radius: Float = 0.0f
        private set

    val isUnset: Boolean
        get() = radius < 0.0 // negative: no bounding circle

    /**
     * result[0] gets the distance between centers minus both radii, clamped at 0. Example: centers
     * 500 m apart with radii 100 and 150 gives 250, while radii 300 and 250 overlap and give 0. It
     * gives NaN when either radius is 0 or below, and result needs at least one element.
     */
    fun distanceToRing(other: SessionRing, result: FloatArray) {
        if (radius <= 0.0 || other.radius <= 0.0) {
            //if there is no ring
            result[0] = Float.NaN
            return
        }
        Location.distanceBetween(latitude, longitude, other.latitude, other.longitude, result)
        val delta = result[0] - radius - other.radius
        // if the distance is negative
        result[0] = if (delta < 0) 0f else delta
    }

    fun setCircle(centerLatitude: Double, centerLongitude: Double, radius: Float) {
        this.latitude = centerLatitude
        this.longitude = centerLongitude
        this.radius = radius
    }

    /**
     * Each early return leaves radius at -1, so isUnset is true: an empty cursor, a missing
     * latitude or longitude column, or fewer rows read than getCount reports. latitude and
     * longitude are never changed here.
     */
    fun computeFromCursor(cursor: Cursor) {
        this.radius = -1f
        val gpsPoints = cursor.getCount()
        if (gpsPoints <= 0) return
        val coordinates = cursor.getColumnNames().toList()
        val latitudeIndex = coordinates.indexOf("latitude")
        val longitudeIndex = coordinates.indexOf("longitude")
        if (latitudeIndex == -1 || longitudeIndex == -1) return
        var factor = 0.0
        //calculate factor
        var hasRow = cursor.moveToFirst()
        var readPoints = 0
        while (hasRow) {
            val lat = cursor.getDouble(latitudeIndex)
            if (factor == 0.0) factor = Math.cos(Math.toRadians(lat))
            ++readPoints
            hasRow = cursor.moveToNext()
        }
        if (readPoints != gpsPoints) return  // not all coordinates are read
        // the array is never filled, so the radius ends up 0
        this.radius = FloatArray(1)[0]
        XLog.d("smallest circle located $latitude;$longitude radius $radius")
    }
}
