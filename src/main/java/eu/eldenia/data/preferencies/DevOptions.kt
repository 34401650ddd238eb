package eu.eldenia.data.preferencies

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils

object DevOptions {

    private var enabled = false

    val getEnabled: Boolean
        get() = enabled

    fun getPreferences(context: Context): SharedPreferences {
        return context.applicationContext.getSharedPreferences("developer_prefs", Context.MODE_PRIVATE)
    }

    fun loadEnabled(ctx: Context): Boolean {
        enabled = getPreferences(ctx).getBoolean("isDeveloperOptionsEnabled", false)
        return enabled
    }

    fun setEnabled(ctx: Context, enabled: Boolean) {
        this.enabled = enabled
        val prefs = getPreferences(ctx)
        prefs.edit().putBoolean("isDeveloperOptionsEnabled", enabled).apply()
    }

    fun isSignalStrengthEnabled(ctx: Context): Boolean {
        val prefs = getPreferences(ctx)
        return loadEnabled(ctx) && prefs.getBoolean("isSignalStrengthEnabled", loadEnabled(ctx))
    }

    fun setSignalStrengthEnabled(ctx: Context, enabled: Boolean) {
        getPreferences(ctx).edit().putBoolean("isSignalStrengthEnabled", enabled).apply()
    }

    fun isGpsAccuracyEnabled(ctx: Context): Boolean {
        val prefs = getPreferences(ctx)
        return loadEnabled(ctx) && prefs.getBoolean("isGpsAccuracyEnabled", loadEnabled(ctx))
    }

    fun setGpsAccuracyEnabled(ctx: Context, enabled: Boolean) {
        getPreferences(ctx).edit().putBoolean("isGpsAccuracyEnabled", enabled).apply()
    }

    fun isConnectOnStart(ctx: Context): Boolean {
        val prefs = getPreferences(ctx)
        return loadEnabled(ctx) && prefs.getBoolean("isConnectOnStart", true)
    }

    fun setConnectOnStart(ctx: Context, enabled: Boolean) {
        getPreferences(ctx).edit().putBoolean("isConnectOnStart", enabled).apply()
    }

    fun isCouchbaseDebug(ctx: Context): Boolean {
        val prefs = getPreferences(ctx)
        return loadEnabled(ctx) && prefs.getBoolean("isCouchbaseDebug", false)
    }

    fun setCouchbaseDebug(ctx: Context, enabled: Boolean) {
        getPreferences(ctx).edit().putBoolean("isCouchbaseDebug", enabled).apply()
    }

    fun getPeriodicUploadCounter(ctx: Context): Int {
        return getPreferences(ctx).getInt("periodicUploadCounter", 0)
    }

    fun isDevLogging(ctx: Context): Boolean {
        return getPreferences(ctx).getBoolean("devLogging", false)
    }

    fun setDevLogging(ctx: Context, enabled: Boolean) {
        getPreferences(ctx).edit().putBoolean("devLogging", enabled).apply()
    }

    /** Address of the sonar device on its Wi-Fi network. */
    fun getDeviceAddress(ctx: Context): String {
        return getPreferences(ctx).getString("deviceAddress", "192.168.10.1")!!
    }

    fun setDeviceAddress(ctx: Context, address: String?) {
        getPreferences(ctx).edit().putString("deviceAddress", address).apply()
    }

    fun setPeriodicUploadCounter(ctx: Context, count: Int) {
        getPreferences(ctx).edit().putInt("periodicUploadCounter", count).apply()
    }

    fun isDevelopmentHost(ctx: Context): Boolean {
        return TextUtils.equals(getBackendHost(ctx), "Development")
    }

    fun getBackendHost(ctx: Context): String {
        val prefs = getPreferences(ctx)
        return prefs.getString("backendHost", "Production")!!
    }

    fun setBackendHost(ctx: Context, host: String?) {
        getPreferences(ctx).edit().putString("backendHost", host).apply()
    }
}
