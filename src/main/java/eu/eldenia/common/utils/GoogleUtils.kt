/*
 * Treats Google Play services as available unless the check reports them as missing or invalid, so
 * other states such as update-required count as available.
 */
package eu.eldenia.common.utils

import android.content.Context

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

object GoogleUtils {

    fun isGooglePlayServicesAvailable(context: Context): Boolean {
        val code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
        return code != ConnectionResult.SERVICE_MISSING && code != ConnectionResult.SERVICE_INVALID
    }
}
