/*
 * Checks that location can be used and reports the result through a LocationDialogListener.
 * Devices without GPS get no callback at all. With Google Play Services, it asks the settings
 * client whether a high-accuracy request can be satisfied. When the user can fix the settings, it
 * passes the resolvable exception to the listener. Without Play Services, it asks LocationManager
 * whether the GPS or network provider is on.
 */
package eu.eldenia.common.service

import android.content.Context
import android.content.IntentSender
import android.location.LocationManager
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import eu.eldenia.common.utils.DeviceUtils
import eu.eldenia.common.utils.GoogleUtils

class LocationAvailabilityService(private val listener: LocationDialogListener) {

    fun ensureLocationEnabled(context: Context) {
        if (!DeviceUtils.hasGps(context)) {
            return
        }

        if (GoogleUtils.isGooglePlayServicesAvailable(context)) {
            requestLocationSettings(context)
        } else {
            notifyLocationStatus(context)
        }
    }

    private fun requestLocationSettings(context: Context) {
        val builder = LocationSettingsRequest.Builder()
            .addLocationRequest(createLocationRequest())
        builder.setAlwaysShow(true)
        val task = LocationServices.getSettingsClient(context)
            .checkLocationSettings(builder.build())
        task.addOnCompleteListener { result ->
            try {
                // getResult throws ApiException when the check failed, so reaching the next line
                // means the current settings already satisfy the request.
                result.getResult(ApiException::class.java)
                listener.onLocationEnabled()
            } catch (e: ApiException) {
                // Only RESOLUTION_REQUIRED reaches the listener; any other failure status ends
                // with no callback.
                if (e.statusCode == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                    try {
                        val resolvableApiException = e as ResolvableApiException
                        listener.requestToTurnOnLocation(resolvableApiException)
                    } catch (e: IntentSender.SendIntentException) {
                    } catch (e: ClassCastException) {
                    }
                }
            }
        }
    }

    private fun createLocationRequest(): LocationRequest = LocationRequest.create().apply {
        priority = LocationRequest.PRIORITY_HIGH_ACCURACY
    }

    private fun notifyLocationStatus(context: Context) {
        if (isLocationEnabled(context)) {
            listener.onLocationEnabled()
        } else {
            // Called with no argument, so the listener receives null and has to prompt the user on
            // its own.
            listener.requestToTurnOnLocation()
        }
    }

    fun isLocationEnabled(context: Context): Boolean {
        // A missing location service makes the method return false.
        val manager: LocationManager? =
            context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
                ?: return false
        return manager!!.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(
            LocationManager.NETWORK_PROVIDER
        )
    }

    interface LocationDialogListener {
        fun requestToTurnOnLocation(resolvableApiException: ResolvableApiException? = null)
        fun onLocationEnabled()
    }
}
