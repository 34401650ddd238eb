/*
 * Reads Wi-Fi state through WifiManager and ConnectivityManager and tests an SSID against a fixed
 * pattern. isWifiConnected first requires Wi-Fi to be enabled, then requires the active network to
 * be a connected Wi-Fi network.
 */
package eu.eldenia.common.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import java.util.regex.Pattern

object WifiUtils {

    fun isWifiEnabled2(context: Context?) = isWifiEnabled(context)

    fun isWifiEnabled(context: Context?): Boolean {
        val wifiManager = context?.applicationContext?.getSystemService(Context.WIFI_SERVICE) as WifiManager
        return wifiManager.isWifiEnabled
    }

    fun isDeeperNetwork(wifiInfo: WifiInfo?): Boolean {
        if (wifiInfo != null && wifiInfo.ssid != null) {
            // Android reports a decodable SSID wrapped in double quotes, so all quotes are
            // stripped before matching.
            val ssid = wifiInfo.ssid.replace("\"".toRegex(), "")
            // Pattern.matches needs the whole SSID to match, so "Deeper PRO+ AB12" passes but
            // "Deeper ab12" fails on the lowercase suffix.
            return Pattern.matches("Deeper(( PRO\\+?)|( CHIRP\\+?)|( Start))? [A-Z_0-9]{4}|WiredSSID|AndroidWifi", ssid)
        }
        return false
    }

    /**
     * Checks whether devices is connected to WiFi network
     * @param context from which the method was called
     * @return True if device is connected to WiFi
     */
    fun isWifiConnected(context: Context): Boolean {
        val enabled = isWifiEnabled(context)
        if (!enabled) return false
        val connManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connManager.activeNetworkInfo
        // A null active network gives a null type, which is not TYPE_WIFI, so the result is false
        // before isConnected is read.
        return networkInfo?.type == ConnectivityManager.TYPE_WIFI && networkInfo.isConnected
    }
}
