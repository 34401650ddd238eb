/*
 * Gathers ice holes into one group whose center, average depth and earliest start time are derived
 * from all of its entries. addEntry appends an entry and calls recalculate, which rebuilds every
 * derived value from scratch, so the three values stay consistent with entries only when changes
 * go through addEntry or recalculate is called again afterwards.
 */
package eu.eldenia.data.sql.model

import android.location.Location

class IceHolesGroup {

    companion object {
        var nextId = 1
    }

    var index: Int = 0
    var averageDepth: Float = 0f
        private set
    val entries: ArrayList<IceHoleEntity>
    val centerLocation: Location
    var firstTime: Long = 0
        private set

    init {
        entries = ArrayList<IceHoleEntity>()
        centerLocation = Location("CenterLocation")
    }


    fun addEntry(iceHoleEntity: IceHoleEntity) {
        entries.add(iceHoleEntity)
        recalculate()
    }

    private fun setCenter(lat: Double, lng: Double) {
        centerLocation.latitude = lat
        centerLocation.longitude = lng
    }

    /**
     * Center is the plain mean of latitudes and longitudes, e.g. holes at latitude 10.0 and 12.0
     * give 11.0. With no entries, the earlier center, depth and time stay as they were.
     */
    fun recalculate() {
        var sumLat = 0.0
        var sumLng = 0.0
        var sumDepth = 0.0f
        var firstTime = java.lang.Long.MAX_VALUE
        for (entry in entries) {
            sumLat += entry.latitude
            sumLng += entry.longitude
            sumDepth += entry.depth

            // Keeps the smallest startTime, e.g. 500 and 300 give 300.
            if (firstTime > entry.startTime) {
                firstTime = entry.startTime
            }
        }

        val size = entries.size
        if (size > 0) {
            setCenter(sumLat / size, sumLng / size)
            averageDepth = sumDepth / size
            this.firstTime = firstTime
        }
    }
}
