/*
 * Delivers fixes from the platform LocationManager using the GPS and network providers once
 * updates start. Each fix is restamped if it came from GPS and compared with lastLocation by
 * isBetterLocation. An accepted fix is stored, sent to observers and passed to SpeedService, whose
 * result goes to speedListener. requestLastLocation reads the last-known fix of both providers
 * synchronously and reports the newer one.
 */
package eu.eldenia.data.service.location.locationProvider

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import com.crashlytics.android.Crashlytics
import eu.eldenia.data.service.SpeedService

class NativeLocationService(context: Context) : LocationService() {

    private var locationManager: LocationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    /**
     * Callers can read it, but only this class can replace it.
     */
    var speedService: SpeedService = SpeedService()
        private set
    private var locationListener: LocationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            val stamped = stampLocation(location)
            if (isBetterLocation(lastLocation, stamped)) {
                lastLocation = stamped
                notifyObservers(lastLocation)
                val speed = speedService.calculateSpeed(stamped)
                speedListener?.onSpeedUpdated(speed)
            }
        }

        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {}
        override fun onProviderEnabled(provider: String) {}
        override fun onProviderDisabled(provider: String) {}
    }

    override fun requestLastLocation(listener: LastLocationAvailabilityListener) {
        if (locationManager == null) {
            listener.onLastLocationAvailable(null)
            return
        }
        // Prefer the newer of the last GPS and network fixes
        val gpsLocation: Location? = locationManager?.getLastKnownLocation(LocationManager.GPS_PROVIDER)
        val networkLocation: Location? = locationManager?.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)

        // The GPS fix is stamped with the current time before the comparison. A GPS fix therefore
        // wins over, say, a network fix 5 minutes old, unless the network time is later than now.
        val newLocation: Location? = if (gpsLocation != null) stampLocation(gpsLocation) else null
        if (newLocation != null && networkLocation != null) {
            lastLocation = if (newLocation.time > networkLocation.time) newLocation else networkLocation
        } else if (newLocation != null) {
            lastLocation = newLocation
        } else if (networkLocation != null) {
            lastLocation = networkLocation
        }
        // If neither provider has a fix, the previous lastLocation is reported unchanged.
        listener.onLastLocationAvailable(lastLocation)
    }

    override fun startUpdates() {
        if (started) {
            return
        }
        // GPS and network, where present, both get the same listener with a 1000 ms and 1 m
        // minimum. started becomes true if either registration succeeds, so if both throw
        // SecurityException the next addObserver tries again.
        locationManager?.allProviders?.forEach {
            if (it == LocationManager.GPS_PROVIDER || it == LocationManager.NETWORK_PROVIDER) {
                try {
                    locationManager?.requestLocationUpdates(it, 1000L, 1f, locationListener)
                    started = true
                } catch (e: SecurityException) {
                    Crashlytics.logException(e)
                }
            }
        }
    }

    override fun stopUpdates() {
        if (!started) {
            return
        }
        // One removeUpdates call detaches the listener from both providers.
        locationManager?.removeUpdates(locationListener)
        started = false
    }


}
