/*
 * A simulation event that places a text at a latitude and longitude, with value equality over all
 * five constructor fields.
 */
package eu.eldenia.app.simulation

class MapCallout(override var time: String = "",
                 override var duration: Int = -1,
                 val text: String = "",
                 val lat: Double = 0.toDouble(),
                 val lng: Double = 0.toDouble()) : AbstractCallout() {
    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other !is MapCallout -> false
            else -> {
                // compareTo treats NaN as equal to itself and 0.0 as different from -0.0. This
                // matches the bit patterns hashed below, so equal objects share a hash.
                time == other.time && duration == other.duration &&
                        text == other.text && lat.compareTo(other.lat) == 0 &&
                        lng.compareTo(other.lng) == 0
            }
        }
    }

    override fun hashCode(): Int {
        val latBits = java.lang.Double.doubleToLongBits(lat)
        val lngBits = java.lang.Double.doubleToLongBits(lng)

        var result = time.hashCode()
        result = 31 * result + duration
        result = 31 * result + text.hashCode()
        // Folds the 64-bit pattern into an Int by xoring its high and low halves, the same way
        // Double.hashCode does.
        result = 31 * result + (latBits xor latBits.ushr(32)).toInt()
        result = 31 * result + (lngBits xor lngBits.ushr(32)).toInt()
        return result
    }

    override fun toString(): String {
        return "MapCallout(time=$time, duration=$duration, text=$text, lat=$lat, lng=$lng)"
    }
}
