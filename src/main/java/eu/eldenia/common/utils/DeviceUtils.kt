/*
 * Answers one-off questions about the running device: its hardware identity, emulator status,
 * charging, screen size class, storage, location, GPS and mobile data. Every query reads the
 * platform state fresh when it is called, and nothing is cached between calls. Methods that need
 * system services take a Context from the caller. The two location and mobile-data checks accept a
 * null Context and return false for it. Device name formatting is the only method that uses the
 * private capitalize helper.
 */
package eu.eldenia.common.utils

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.os.Vibrator
import android.telephony.TelephonyManager

import com.crashlytics.android.Crashlytics

/**
 * Helper methods to determine runtime device status.
 */
object DeviceUtils {

    /**
     * Both fields point at the object itself, so Java callers can reach it through a static field.
     */
    @JvmField
    val instance = this

    @JvmField
    val Companion = this

    /**
     * Returns device name.
     */
    fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        // When the model already carries the manufacturer prefix, the model alone is used.
        // Otherwise, manufacturer "acme" with model "X1" gives "Acme X1".
        return if (model.startsWith(manufacturer)) {
            capitalize(model)
        } else capitalize(manufacturer) + " " + model
    }

    /**
     * Returns OS version
     */
    fun getOsVersion(): String {
        return "Android OS: ${Build.VERSION.RELEASE} ( SDK: ${Build.VERSION.SDK_INT})"
    }

    // Detects common emulator builds by their build properties.
    fun isEmulator(): Boolean {
        // Any one matching build property is enough to report an emulator.
        if (Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")) {
            return true
        }
        return (Build.MANUFACTURER.contains("Genymotion")
                || Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")
                || "google_sdk" == Build.PRODUCT)

    }

    fun isCharging(context: Context): Boolean {
        // Is the device plugged into a power source?
        val ifilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        // A null receiver registers nothing and returns the last sticky battery broadcast, or null
        // if there is none.
        val batteryStatus = context.registerReceiver(null, ifilter)
        // A missing broadcast or extra falls back to -1, which matches no plug type, so the result
        // is false.
        val status = batteryStatus?.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) ?: -1
        return status == BatteryManager.BATTERY_PLUGGED_AC || status == BatteryManager.BATTERY_PLUGGED_USB || status == BatteryManager.BATTERY_PLUGGED_WIRELESS
    }

    fun isTablet(context: Context): Boolean {
        // A smallest width of 600dp or more counts as a tablet, whatever the current orientation.
        return getSmallestScreenWidthDp(context) >= 600
    }

    /**
     * smallestScreenWidthDp exists from API level 13 onward.
     */
    @TargetApi(13)
    private fun getSmallestScreenWidthDp(context: Context): Int {
        return context.resources.configuration.smallestScreenWidthDp
    }

    fun vibrate2(context: Context) {
        val v = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // Vibrates for 200 milliseconds.
        v.vibrate(200)
    }

    /** Returns a capitalized version of the string  */
    private fun capitalize(text: String?): String {
        // A null or empty input yields an empty string.
        if (text == null || text.isEmpty()) {
            return ""
        }
        val first = text[0]
        return if (Character.isUpperCase(first)) {
            text
        } else {
            // Only the first character is upper-cased; the rest of the text is kept as it is.
            java.lang.Character.toUpperCase(first).toString() + text.substring(1)
        }
    }

    fun setScreenBrightness(activity: Activity, screenBrightness: Float) {
        val lp = activity.window.attributes
        lp.screenBrightness = screenBrightness
        // The attributes have to be assigned back to the window for the new brightness to take
        // effect.
        activity.window.attributes = lp
    }

    fun isExternalStorageMounted(): Boolean {
        return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
    }

    fun getDataAvailableBytes(): Long {
        val path = Environment.getDataDirectory()
        val stat = StatFs(path.path)
        val blockSize = stat.blockSizeLong
        val availableBlocks = stat.availableBlocksLong
        // Free space on the data partition is the number of available blocks times the block size.
        return availableBlocks * blockSize
    }

    fun getExternalStorageTotalSize(): Long {
        val path = Environment.getExternalStorageDirectory()
        val stat = StatFs(path.path)
        // Converting the block size to Long before multiplying keeps the product from overflowing
        // Int.
        return stat.blockSize.toLong() * stat.blockCount
    }

    fun isLocationEnabled(context: Context?): Boolean {
        if (context == null) {
            return false
        }
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        var gpsEnabled = false
        var netEnabled = false
        // If the GPS check throws, the network check is skipped and both flags stay false. The
        // exception is logged and not rethrown.
        try {
            gpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            netEnabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        } catch (ex: Exception) {
            Crashlytics.logException(ex)
        }
        return gpsEnabled || netEnabled
    }

    /** Check if device supports gps */
    fun hasGps(context: Context): Boolean {
        val pmgr = context.packageManager
        return pmgr.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)
    }

    fun hasMobileDataConnection(context: Context?): Boolean {
        // Returns false for a null Context or when no TelephonyManager is available.
        val manager = context?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager ?: return false
        // Without a known SIM, the active network is not checked at all.
        if (manager.simState == TelephonyManager.SIM_STATE_ABSENT || manager.simState == TelephonyManager.SIM_STATE_UNKNOWN) {
            return false
        }
        val connectivityManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = connectivityManager.activeNetworkInfo
        // True only when the currently active network is of the mobile type.
        return info != null && info.type == ConnectivityManager.TYPE_MOBILE
    }
}
