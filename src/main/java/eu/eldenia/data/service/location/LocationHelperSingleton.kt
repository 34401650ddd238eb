/*
 * Keeps one process-wide helper that sends location fixes to registered listeners from two
 * sources: the platform GPS and network providers, and the fused API reached through a
 * GoogleApiClient. The platform providers are subscribed in the constructor and again when the
 * first listener arrives. The API client is built and connected at that same moment, and
 * onConnected then sets connected and starts fused updates. Fixes from either source reach every
 * listener through notifyListeners. Removing the last listener unsubscribes the providers and
 * disconnects and drops the client, so the next first listener builds a new one.
 */
package eu.eldenia.data.service.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import eu.eldenia.common.utils.PermissionUtils
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Both location listener interfaces declare the same onLocationChanged, so one override receives
 * platform and fused fixes alike.
 */
class LocationHelperSingleton : LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, com.google.android.gms.location.LocationListener {
    /**
     * Stays null until the first addListener. The copy-on-write list lets notifyListeners iterate
     * while listeners are added or removed.
     */
    private var listeners: CopyOnWriteArrayList<LocationListenerInterface>? = null
    private var apiClient: GoogleApiClient? = null
    /**
     * Set true only in onConnected and reset when a client is built or dropped.
     * startLocationUpdates requests fused updates only while it is true.
     */
    private var connected: Boolean = false
    private val context: Context
    private val locationManager: LocationManager

    private constructor(context: Context) {
        this.context = context
        locationManager = this.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        requestProviderUpdates()
    }

    /**
     * Prefers the last GPS fix and falls back to the network fix, with no age check.
     */
    val bestLastLocation: Location?
        get() {
            var bestLocation: Location? = null
            bestLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            if (bestLocation == null) {
                bestLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            }
            return bestLocation
        }

    fun addListener(listener: LocationListenerInterface) {
        if (listeners == null) {
            listeners = CopyOnWriteArrayList()
        }

        if (listeners != null) {
            listeners!!.add(listener)
        }

        // Runs only when the list has just gone from empty to one listener.
        if (listeners != null && listeners!!.size == 1) {
            requestProviderUpdates()
            buildApiClient()
            if (apiClient != null) {
                apiClient!!.connect()
            }
        }

        // connect() does not finish synchronously, so the first listener usually returns here with
        // no immediate fix and waits for onConnected.
        if (apiClient != null && !apiClient!!.isConnected()) {
            return
        }

        // A fused fix is used only if isRecent accepts it. Otherwise the platform's last GPS fix,
        // then its network fix, is delivered without any age check.
        val sLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient)

        if (sLocation != null && isRecent(sLocation)) {
            listener.onLocationReceived(sLocation)
        } else {

            var lLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            if (lLocation == null) {
                lLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            }

            if (lLocation != null) {
                listener.onLocationReceived(lLocation)
            }


        }
    }

    fun removeListener(listener: LocationListenerInterface) {
        if (listeners == null) {
            return
        }

        if (listeners != null) {
            listeners!!.remove(listener)
        }

        // Only the removal of the last listener stops platform updates.
        if (listeners != null && listeners!!.size == 0) {
            locationManager.removeUpdates(this)
        }

        if (listeners != null && listeners!!.size == 0 && apiClient != null) {
            // Clearing the flag and the client makes the next first addListener build and connect
            // a new client.
            this.connected = false
            if (apiClient != null) {
                apiClient!!.disconnect()
            }
            apiClient = null
        }


    }

    /**
     * Builds a client only when none exists and registers this object for both connection
     * callbacks.
     */
    private fun buildApiClient() {
        if (apiClient == null) {
            connected = false
            val googleApiBuilder = GoogleApiClient.Builder(context).addApi(LocationServices.API)
            googleApiBuilder.addConnectionCallbacks(this as GoogleApiClient.ConnectionCallbacks)
            googleApiBuilder.addOnConnectionFailedListener(this as GoogleApiClient.OnConnectionFailedListener)
            apiClient = googleApiBuilder.build()
        }
    }

    /**
     * Called from onConnected. It pushes a recent fused fix to all listeners and then asks for
     * continuous fused updates.
     */
    private fun startLocationUpdates() {
        if (!apiClient!!.isConnected()) {
            return
        }

        val last = LocationServices.FusedLocationApi.getLastLocation(apiClient)

        if (last != null && isRecent(last)) {
            notifyListeners(last)
        }

        // On any thread other than the main one, the continuous request is skipped entirely.
        if (connected && Looper.myLooper() == Looper.getMainLooper())
            LocationServices.FusedLocationApi.requestLocationUpdates(
                apiClient, locationRequest, this
            )
    }

    /**
     * With maxLocationAgeMs at 1,800,000 ms, a fix 20 minutes old passes and one 40 minutes old
     * fails. A fix stamped one hour ahead of the clock becomes 23 hours old and fails.
     */
    private fun isRecent(location: Location?): Boolean {
        if (location == null) {
            return false
        }

        val now = System.currentTimeMillis() // millis
        var date = location.time
        // a fix time ahead of the clock is shifted back by one day
        if (date > now) {
            date = date - 86400000
        }

        return now - date < maxLocationAgeMs
    }

    override fun onLocationChanged(location: Location) {
        notifyListeners(location)
    }

    private fun notifyListeners(sLocation: Location) {
        if (listeners != null) {
            for (lli in listeners!!) {
                lli.onLocationReceived(sLocation)
            }
        }
    }

    /**
     * The flag must be set first, because startLocationUpdates requests updates only while
     * connected is true.
     */
    override fun onConnected(bundle: Bundle?) {

        this.connected = true
        startLocationUpdates()
    }

    /**
     * Suspension and failure are ignored: connected is not changed and nothing reconnects.
     */
    override fun onConnectionSuspended(i: Int) {

    }

    override fun onConnectionFailed(result: ConnectionResult) {

    }

    override fun onProviderDisabled(provider: String) {

    }

    override fun onProviderEnabled(provider: String) {

    }

    override fun onStatusChanged(provider: String, i: Int, extras: Bundle) {

    }

    /**
     * Subscribes each provider that exists with a 5000 ms minimum time and a 5 m minimum distance.
     * Fixes that arrive before any listener is added are dropped by notifyListeners.
     */
    protected fun requestProviderUpdates() {

        if (locationManager.allProviders.contains(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 5f, this)
        }

        if (locationManager.allProviders.contains(LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 5f, this)
        }
    }

    companion object {

        @SuppressLint("StaticFieldLeak")
        private var instance: LocationHelperSingleton? = null

        private var updateIntervalMs: Long = 0
        private var maxLocationAgeMs: Long = 0
        private val locationRequest: LocationRequest

        /**
         * The update interval is 60,000 ms and the maximum age is 30 times that, 1,800,000 ms. The
         * fused request uses 60,000 / 12 = 5000 ms with a 16 ms fastest interval.
         */
        init {
            updateIntervalMs = 1000 * 60
            maxLocationAgeMs = updateIntervalMs * 30
            locationRequest =
                    LocationRequest.create().setInterval(updateIntervalMs / 12).setFastestInterval(16)
                        .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
        }


        /**
         * Returns null without location permission, even if an instance already exists. The first
         * caller's context is kept in the static instance.
         */
        fun obtain(context: Context): LocationHelperSingleton? {

            if (!PermissionUtils.hasLocationPermission(context)) {
                return null
            }

            if (instance == null) {
                instance = LocationHelperSingleton(context)
            }

            return instance
        }

        // the name the callers use
        fun getInstance(context: Context) = obtain(context)
    }
}
