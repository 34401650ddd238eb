/*
 * Looks up a place name for one Location on a background thread and writes it into that location's
 * provider field. doInBackground hands off to reverseGeocode, which asks GeocoderRenvinor for a
 * single address. onPostExecute hands off to deliverResult on the main thread, which stores the
 * text and then passes the same location to the optional listener. The listener can be given to
 * the constructor or set with setListener before the task runs; the strings passed to execute are
 * never read.
 */
package eu.eldenia.data.service.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Address
import android.location.Location
import android.os.AsyncTask
import com.crashlytics.android.Crashlytics
import java.io.IOException
import java.net.UnknownHostException

class GeodecodingTask : AsyncTask<String, Void, String> {
    @SuppressLint("StaticFieldLeak")
    private val context: Context

    private var listener: GeodecodingListener? = null

    private val location: Location?
    private val client: String

    constructor(context: Context, loc: Location, client: String) {
        this.context = context
        this.location = loc
        this.client = client
    }

    constructor(context: Context, loc: Location, client: String, listener: GeodecodingListener) {
        this.context = context
        this.location = loc
        this.client = client
        this.listener = listener
    }

    override fun doInBackground(vararg params: String): String {
        return reverseGeocode(*params)
    }

    override fun onPostExecute(result: String) {
        deliverResult(result)
    }

    override fun onProgressUpdate(vararg values: Void) {
        dispatchProgress(*values)
    }

    /**
     * Returns an empty string when the location is null, when the lookup throws one of the caught
     * exceptions, when no address comes back or when the address has no feature name. Otherwise it
     * returns the first address's feature name.
     */
    protected fun reverseGeocode(vararg params: String): String {
        if (location == null) {
            return ""
        }

        val geocoder = GeocoderRenvinor(context, client)
        val addresses = ArrayList<Address>()
        try {
            // At most one result is requested, so addresses[0] is the only candidate.
            addresses.addAll(geocoder.getFromLocation(location.latitude, location.longitude, 1))
        } catch (e: UnknownHostException) {
            // no connection: the result stays empty
        } catch (e: IllegalArgumentException) {
            // Bad coordinates are logged, but the result is still empty, the same as with no
            // connection.
            Crashlytics.logException(e)
        } catch (e: IOException) {
            Crashlytics.logException(e)
        } catch (e: GeocoderRenvinor.LimitExceededException) {
            Crashlytics.logException(e)
        }

        var provider = ""

        if (addresses.size > 0) {
            val address = addresses[0]
            provider = address.featureName ?: ""
        }
        return provider
    }

    protected fun deliverResult(result: String) {
        super.onPostExecute(result)
        // The place name replaces the provider name in place, so listeners read it from
        // location.provider. An empty result also overwrites the original provider.
        location?.setProvider(result)
        // Without a listener, the only effect is the in-place change to the location.
        if (listener != null) {
            listener!!.onGeocoded(location)
        }
    }

    override fun onPreExecute() {
        super.onPreExecute()
    }

    protected fun dispatchProgress(vararg values: Void) {
        super.onProgressUpdate(*values)
    }

    fun setListener(listener: GeodecodingListener) {
        this.listener = listener
    }

    interface GeodecodingListener {
        fun onGeocoded(location: Location?)
    }

}
