/*
 * Checks network, Wi-Fi and location state, and offers system-settings dialogs when they are off.
 * Two object-wide flags record a "No" answer and suppress the matching dialog for the rest of the
 * process. isNetOnWithDialogReset is the only method here that clears the network flag. The Wi-Fi
 * helpers test WifiUtils.isWifiEnabled2 first and only then read WifiManager.connectionInfo.
 * isWifiNetworkOn sorts the current Wi-Fi link through WifiService, and isAnyDataConnected and
 * isWifiConnected treat a link it accepts as not ordinary Wi-Fi.
 */
package eu.eldenia.data.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.provider.Settings
import com.crashlytics.android.Crashlytics
import com.lanreren.deeper.communication.WifiService
import eu.eldenia.common.utils.WifiUtils
import eu.eldenia.common.utils.adapter.MobileDataUtils
import eu.eldenia.data.R

object ConnectionUtils {

    // Java callers reach the object as instance too
    @JvmField val instance = this

    /**
     * Set when the user declines the network dialog; while true, isNetOnWithDialog returns true
     * without checking connectivity.
     */
    private var netDialogDisabled = false
    private var gpsDialogDisabled = false

    fun isNetOnWithDialogReset(act: Activity, reset: Boolean): Boolean {
        if (reset) {
            netDialogDisabled = false
        }

        return isNetOnWithDialog(act)
    }

    /**
     * Returns false whenever it shows the dialog, so callers should stop and wait for the user's
     * choice.
     */
    fun isNetOnWithDialog(activity: Activity?): Boolean {
        if (activity == null) {
            return false
        }

        val context = activity as Context
        if (!isNetworkConnected(context) && !netDialogDisabled) {
            val builder = AlertDialog.Builder(context)
            builder.setMessage(activity.getString(R.string.no_net))
                    .setCancelable(false)
                    .setPositiveButton(activity.getString(R.string.yes)) { dialog, _ ->
                        startWirelessSettings(activity)
                        dialog.dismiss()
                    }
                    .setNegativeButton(activity.getString(R.string.no)) { dialog, _ ->
                        netDialogDisabled = true
                        dialog.cancel()
                    }
            builder.create().show()
            return false
        }

        return true
    }

    /**
     * Despite its name this returns nothing; the only outcome is a dialog shown when both the GPS
     * and network location providers are off.
     */
    fun isGpsOnWithDialog(act: Activity) {
        val manager = act.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        var gps_enabled = false
        var network_enabled = false

        try {
            gps_enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            network_enabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        } catch (ex: Exception) {
            // If the provider check throws, both flags stay false and the dialog is still shown.
            Crashlytics.logException(ex)
        }

        if (!gps_enabled && !network_enabled && !gpsDialogDisabled) {
            val builder = AlertDialog.Builder(act)
            builder.setMessage(act.getString(R.string.no_gps))
                .setCancelable(false)
                .setPositiveButton(act.getString(R.string.yes)) { dialog, _ ->
                    val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    // Request code 102 lets the activity tell this result apart from the network
                    // settings result.
                    act.startActivityForResult(intent, 102)
                    dialog.dismiss()
                }
                .setNegativeButton(act.getString(R.string.no)) { dialog, _ ->
                    gpsDialogDisabled = true
                    if (!act.isFinishing) {
                        dialog.cancel()
                    }
                }
            builder.create().show()
        }
    }

    /**
     * Because && binds tighter than ||, this is true for a non-null context with mobile data
     * enabled, or with Wi-Fi connected to a network that isWifiNetworkOn rejects.
     */
    fun isAnyDataConnected(context: Context?): Boolean {
        return !(context == null ||
                !(MobileDataUtils.isMobileDataEnabled(context) ||
                        WifiUtils.isWifiConnected(context) &&
                        !isWifiNetworkOn(context)))
    }

    fun isWifiConnected(context: Context?): Boolean {
        return !(context == null || !WifiUtils.isWifiConnected(context)) && !isWifiNetworkOn(context)
    }

    fun isNetworkConnected(context: Context?): Boolean {
        if (context == null) {
            return false
        }
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val netInfo = cm.allNetworkInfo
        var hasNetwork = false
        // Only Wi-Fi and mobile entries count, and the first connected one ends the scan.
        for (networkInfo in netInfo) {
            if (networkInfo.type == ConnectivityManager.TYPE_WIFI || networkInfo.type == ConnectivityManager.TYPE_MOBILE)
                if (networkInfo.isConnected) {
                    hasNetwork = true
                    break
                }
        }

        return hasNetwork
    }

    private fun startWirelessSettings(activity: Activity) {
        val intent = Intent(Settings.ACTION_WIRELESS_SETTINGS)
        try {
            activity.startActivityForResult(intent, 101)
        } catch (anfe: ActivityNotFoundException) {
            // Falls back to the general settings screen when no activity handles the wireless
            // settings intent.
            activity.startActivityForResult(Intent(Settings.ACTION_SETTINGS), 101)
        }
    }

    fun getActiveNetworkType(context: Context): Int {
        val connManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val mWifi = connManager.activeNetworkInfo
        val mMobile = connManager.activeNetworkInfo
        // Gives ConnectivityManager.TYPE_WIFI or TYPE_MOBILE for the active network, and -1 when
        // there is none or it is another type.
        return when {
            mWifi != null && mWifi.type == ConnectivityManager.TYPE_WIFI -> ConnectivityManager.TYPE_WIFI
            mMobile != null && mMobile.type == ConnectivityManager.TYPE_MOBILE -> ConnectivityManager.TYPE_MOBILE
            else -> -1
        }
    }

    fun isWifiNetworkOn(context: Context): Boolean {
        if (!WifiUtils.isWifiEnabled2(context)) return false
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        return WifiService.isDeeperNetwork(wifiManager.connectionInfo)
    }

    fun getWifiNetworkId(context: Context): String? {
        if (!WifiUtils.isWifiEnabled2(context)) return null
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        return WifiService.getNetworkAddress(wifiManager.connectionInfo)
    }

    fun isNetworkAvailable(context: Context?) = isNetworkConnected(context)

    fun isOnline(context: Context) = isWifiNetworkOn(context)

    fun getConnectedDeeperAddress(context: Context) = getWifiNetworkId(context)

    fun getConnectedDeeperName(context: Context) = getWifiSsid(context)

    fun getWifiSsid(context: Context): String? {
        if (!WifiUtils.isWifiEnabled2(context)) return null
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // Android reports a UTF-8 SSID wrapped in double quotes, so every quote is removed,
        // turning "\"Lake\"" into "Lake".
        return wifiManager.connectionInfo.ssid?.replace("\"".toRegex(), "")
    }
}
