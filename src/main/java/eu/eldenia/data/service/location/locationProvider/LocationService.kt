/*
 * Tracks observers for location providers and picks one implementation per process. obtain returns
 * null without location permission. Otherwise it creates a GoogleLocationService once when Play
 * services are available, or a NativeLocationService if not. Adding the first observer starts
 * updates and removing the last stops them. Subclasses filter fixes with isBetterLocation, store
 * them in lastLocation and send them out through notifyObservers.
 */
package eu.eldenia.data.service.location.locationProvider

import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.elvishew.xlog.XLog
import eu.eldenia.common.utils.GoogleUtils
import eu.eldenia.common.utils.PermissionUtils
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

/**
 * Base class for location providers that notify weakly referenced observers.
 */
abstract class LocationService {
    /**
     * Subclasses call this with the speed after each accepted fix.
     */
    var speedListener: LocationSpeedListener? = null
    /**
     * 2000 ms.
     */
    protected val timeoutMs = TimeUnit.SECONDS.toMillis(2)
    /**
     * Records whether the subclass is registered for updates. Observer changes and the subclasses'
     * start and stop methods check it.
     */
    protected var started = false
    protected var lastLocation: Location? = null
    /**
     * References whose observers have been collected are pruned only during notifyObservers and
     * removeObserverRef.
     */
    private val subscribers: MutableList<WeakReference<LocationObserver>> = ArrayList()

    companion object {
        private var instance: LocationService? = null

        fun obtain(context: Context): LocationService? {
            if (!PermissionUtils.hasLocationPermission(context)) {
                XLog.w("App don't have location permission")
                return null
            }

            // The provider is chosen on the first permitted call and kept afterwards, even if Play
            // services availability changes.
            if (instance == null) {
                instance = if (GoogleUtils.isGooglePlayServicesAvailable(context)) {
                    GoogleLocationService(context)
                } else {
                    NativeLocationService(context)
                }
            }

            return instance
        }

        // the names the callers use
        fun getInstance(context: Context) = obtain(context)

        fun getServiceInstance(context: Context) = obtain(context)
    }

    /**
     * An observer already present by equality is not added twice. startUpdates is retried on every
     * call while started is false.
     */
    fun addObserver(observer: LocationObserver) {
        if (!containsObserver(observer)) {
            subscribers.add(WeakReference(observer))
        }

        if (subscribers.isNotEmpty() && !started) {
            startUpdates()
        }
    }

    fun removeObserver(observer: LocationObserver) {
        removeObserverRef(observer)
        if (subscribers.isEmpty() && started) {
            stopUpdates()
        }
    }

    /**
     * GPS fixes get the wall-clock time, and fixes from other providers keep their own time.
     */
    open protected fun stampLocation(location: Location): Location {
        if (LocationManager.GPS_PROVIDER != location.provider) {
            return location
        }
        location.time = System.currentTimeMillis()
        return location
    }

    /**
     * Each pass also drops entries whose observer has been collected.
     */
    protected fun notifyObservers(location: Location?) {
        if (subscribers.isEmpty()) return

        val it = subscribers.iterator()
        while (it.hasNext()) {
            val observer = it.next().get()
            if (observer != null && location != null) {
                observer.onLocationUpdated(location)
            } else {
                it.remove()
            }
        }
    }

    /**
     * Example: against a current accuracy of 100 m, a 120 m fix is accepted because 120 < 130. A
     * 140 m fix is accepted only if it is more than 10 s newer, so 15 s newer passes and 5 s newer
     * fails.
     */
    protected fun isBetterLocation(currentBestLocation: Location?, newLocation: Location?): Boolean {
        if (currentBestLocation == null) {
            // A new location is always better than no location
            return true
        } else if (newLocation == null) {
            return false
        }

        // If the new location has accuracy of at most 50 use it
        if (newLocation.hasAccuracy() && newLocation.accuracy <= 50) {
            return true
        }

        // See if the new location more accurate than old one
        val accuracyDelta = newLocation.accuracy < currentBestLocation.accuracy * 1.3
        if (!currentBestLocation.hasAccuracy() || newLocation.hasAccuracy() && accuracyDelta) {
            return true
        }

        // Take the new location if it is more than 10 seconds newer
        val timeDelta = newLocation.time - currentBestLocation.time
        val timeMark = TimeUnit.SECONDS.toMillis(10)
        return timeDelta > timeMark
    }

    private fun containsObserver(observer: LocationObserver): Boolean {
        for (observerRef in subscribers) {
            val observer1 = observerRef.get()
            // Uses ==, that is equals, to find duplicates.
            if (observer1 == observer) {
                return true
            }
        }
        return false
    }

    /**
     * Removes every entry that refers to exactly this instance.
     */
    private fun removeObserverRef(refObserver: LocationObserver) {
        if (subscribers.isEmpty()) {
            return
        }
        val it = subscribers.iterator()
        while (it.hasNext()) {
            val observer = it.next().get()
            if (observer === refObserver) {
                it.remove()
            }
        }
    }

    abstract fun requestLastLocation(listener: LastLocationAvailabilityListener)

    abstract fun startUpdates()

    abstract fun stopUpdates()

    interface LastLocationAvailabilityListener {
        fun onLastLocationAvailable(location: Location?)
    }

    interface LocationSpeedListener {
        fun onSpeedUpdated(speed: Float)
    }

    interface LocationObserver {
        fun onLocationUpdated(location: Location)
    }
}
