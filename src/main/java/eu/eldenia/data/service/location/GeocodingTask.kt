package eu.eldenia.data.service.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.AsyncTask
import android.os.Build
import java.io.IOException
import java.util.concurrent.CountDownLatch

/**
 * Looks up the places named by [query] through Android's Geocoder; each place found is a [Location]
 * whose provider holds the place's name, as SearchActivity lists it.
 */
class GeocodingTask(context: Context, private val query: String) : AsyncTask<Void, Void, MutableList<Location>>() {
    @SuppressLint("StaticFieldLeak")
    private val context: Context = context

    private var listener: GeocodingListener? = null

    fun setListener(listener: GeocodingListener) {
        this.listener = listener
    }

    fun stop() {
        listener = null
        cancel(true)
    }

    override fun doInBackground(vararg params: Void?): MutableList<Location> {
        val geocoder = Geocoder(context)
        val addresses = ArrayList<Address>()
        try {
            if (Build.VERSION.SDK_INT >= 33) {
                val done = CountDownLatch(1)
                geocoder.getFromLocationName(query, MAX_RESULTS, object : Geocoder.GeocodeListener {
                    override fun onGeocode(found: MutableList<Address>) {
                        addresses.addAll(found)
                        done.countDown()
                    }

                    override fun onError(errorMessage: String?) {
                        done.countDown()
                    }
                })
                done.await()
            } else {
                geocoder.getFromLocationName(query, MAX_RESULTS)?.let(addresses::addAll)
            }
        } catch (e: IOException) {
            // no connection: no places
        }
        return addresses.mapTo(ArrayList()) { address ->
            Location(address.getAddressLine(0) ?: address.featureName).apply {
                latitude = address.latitude
                longitude = address.longitude
            }
        }
    }

    override fun onPostExecute(result: MutableList<Location>) {
        listener?.onGeocodingResult(result)
    }

    interface GeocodingListener {
        fun onGeocodingResult(result: MutableList<Location>)
    }

    companion object {
        private const val MAX_RESULTS = 10
    }
}
