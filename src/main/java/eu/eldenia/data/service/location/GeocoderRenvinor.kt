package eu.eldenia.data.service.location

import android.content.Context
import android.location.Address
import android.location.Geocoder

/**
 * Reverse geocoder of GeodecodingTask, through Android's Geocoder; [client] names the part that asks.
 */
class GeocoderRenvinor(context: Context, client: String) {

    private val geocoder = Geocoder(context)

    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
        geocoder.getFromLocation(latitude, longitude, maxResults) ?: emptyList()

    class LimitExceededException(message: String) : Exception(message)
}
