/*
 * Delivers fixes from the fused location provider to LocationService observers. One
 * LocationCallback is registered by startUpdates and removed by stopUpdates. It drops results
 * without speed, restamps each fix with the current clock and publishes it only when
 * isBetterLocation accepts it over lastLocation, together with its speed in km/h.
 */
package eu.eldenia.data.service.location.locationProvider

import android.content.Context
import android.location.Location
import android.os.Looper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import java.math.BigDecimal

class GoogleLocationService(context: Context) : LocationService() {

    private var fusedClient: FusedLocationProviderClient? = null
    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(result: LocationResult?) {
            super.onLocationResult(result)
            result ?: return
            val location = result.lastLocation ?: return
            // Fixes without speed are ignored entirely, so neither lastLocation nor any observer
            // sees them.
            if (!location.hasSpeed()) {
                return
            }
            val stamped = stampLocation(location)
            if (isBetterLocation(lastLocation, stamped)) {
                // For example, 12.3456 m/s rounds to 12.346, and 12.346 × 3.6 = 44.4456 rounds to
                // 44.446 km/h.
                val speed = round(stamped.speed.toDouble(), 3, BigDecimal.ROUND_HALF_UP)
                val speedKmh = round(speed * 3.6, 3, BigDecimal.ROUND_HALF_UP).toFloat()

                lastLocation = stamped
                notifyObservers(lastLocation)
                speedListener?.onSpeedUpdated(speedKmh)
            }
        }
    }

    /**
     * Both intervals are timeoutMs, which is 2000 ms.
     */
    private val locationRequest: LocationRequest = LocationRequest.create().apply {
        setInterval(timeoutMs)
        setFastestInterval(timeoutMs)
        setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
    }

    init {
        fusedClient = LocationServices.getFusedLocationProviderClient(context)
    }

    override fun requestLastLocation(listener: LastLocationAvailabilityListener) {
        // Overwrites lastLocation with the task result, or with null on failure, so the next
        // isBetterLocation check may accept any fix.
        fusedClient?.lastLocation?.addOnCompleteListener {
            lastLocation = if (it.isSuccessful) it.result else null
            listener.onLastLocationAvailable(lastLocation)
        }
    }

    override fun startUpdates() {
        if (!started) {
            // Callbacks run on the caller's looper. The started flag prevents the callback from
            // being registered twice.
            fusedClient?.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper())
            started = true
        }
    }

    override fun stopUpdates() {
        if (started) {
            fusedClient?.removeLocationUpdates(locationCallback)
            started = false
        }
    }

    /**
     * Builds a BigDecimal from the double and sets i decimal places using rounding mode i1.
     */
    private fun round(d: Double, i: Int, i1: Int): Double {
        return BigDecimal(d).setScale(i, i1).toDouble()
    }

    /**
     * Restamps every fix whatever its provider, whereas the base version restamps only GPS fixes.
     */
    override fun stampLocation(location: Location): Location {
        location.time = System.currentTimeMillis()
        return location
    }

}
