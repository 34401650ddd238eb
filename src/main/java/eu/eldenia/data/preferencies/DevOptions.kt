/*
 * Stores developer settings in a private preferences file: a master switch, flags gated by it, a
 * device address, a backend host name and an upload counter. Each accessor reopens the file via
 * the application context, and loadEnabled, which the gated getters call, also refreshes the
 * cached master value. Writes use apply; the short aliases at the end share the longer names'
 * keys.
 */
package eu.eldenia.data.preferencies

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils

object DevOptions {

    /**
     * Cached master switch; stays false until loadEnabled or setEnabled runs.
     */
    private var enabled = false

    /**
     * Returns only the cached value and reads nothing from the file.
     */
    val isEnabled: Boolean
        get() = enabled

    fun getPreferences(context: Context): SharedPreferences {
        return context.applicationContext.getSharedPreferences("developer_prefs", Context.MODE_PRIVATE)
    }

    fun loadEnabled(ctx: Context): Boolean {
        enabled = getPreferences(ctx).getBoolean("isDeveloperOptionsEnabled", false)
        return enabled
    }

    /**
     * Updates the cache at once, so isEnabled reflects it before the write lands.
     */
    fun setEnabled(ctx: Context, enabled: Boolean) {
        this.enabled = enabled
        val prefs = getPreferences(ctx)
        prefs.edit().putBoolean("isDeveloperOptionsEnabled", enabled).apply()
    }

    fun isSignalStrengthEnabled(ctx: Context): Boolean {
        val prefs = getPreferences(ctx)
        // Defaults to the master value, so with the switch on and the key never written the result
        // is true; with it off the result is false whatever is stored.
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
        // Unlike the two above, the stored default is a literal true, still gated by the master
        // switch.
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

    /**
     * Not gated by the master switch; unset reads 0.
     */
    fun getPeriodicUploadCounter(ctx: Context): Int {
        return getPreferences(ctx).getInt("periodicUploadCounter", 0)
    }

    /**
     * Also ungated, defaulting to false.
     */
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

    /**
     * A null address removes the key, so the getter falls back to its default, which keeps its
     * non-null assertion from throwing.
     */
    fun setDeviceAddress(ctx: Context, address: String?) {
        getPreferences(ctx).edit().putString("deviceAddress", address).apply()
    }

    fun setPeriodicUploadCounter(ctx: Context, count: Int) {
        getPreferences(ctx).edit().putInt("periodicUploadCounter", count).apply()
    }

    /**
     * Exact, case-sensitive match: any other stored name, or none, counts as not development.
     */
    fun isDevelopmentHost(ctx: Context): Boolean {
        return TextUtils.equals(getBackendHost(ctx), "Development")
    }

    fun getBackendHost(ctx: Context): String {
        val prefs = getPreferences(ctx)
        return prefs.getString("backendHost", "Production")!!
    }

    /**
     * Null clears the key, returning getBackendHost to Production.
     */
    fun setBackendHost(ctx: Context, host: String?) {
        getPreferences(ctx).edit().putString("backendHost", host).apply()
    }

    // names the screens call
    fun isEnabled(ctx: Context) = loadEnabled(ctx)
    fun isAutoConnect(ctx: Context) = isConnectOnStart(ctx)
    fun isSignalStrengthShown(ctx: Context) = isSignalStrengthEnabled(ctx)
    fun isGpsAccuracyShown(ctx: Context) = isGpsAccuracyEnabled(ctx)
    /**
     * Reads its own key, defaulting to true, and ignores the master switch.
     */
    fun isRecoveryAllowed(ctx: Context) = getPreferences(ctx).getBoolean("isRecoveryAllowed", true)
    fun getOptionOne(ctx: Context) = isSignalStrengthEnabled(ctx)
    fun setOptionOne(ctx: Context, enabled: Boolean) = setSignalStrengthEnabled(ctx, enabled)
    fun getOptionTwo(ctx: Context) = isGpsAccuracyEnabled(ctx)
    fun setOptionTwo(ctx: Context, enabled: Boolean) = setGpsAccuracyEnabled(ctx, enabled)
    fun getOptionThree(ctx: Context) = isConnectOnStart(ctx)
    fun setOptionThree(ctx: Context, enabled: Boolean) = setConnectOnStart(ctx, enabled)
    fun getOptionFour(ctx: Context) = isCouchbaseDebug(ctx)
    fun setOptionFour(ctx: Context, enabled: Boolean) = setCouchbaseDebug(ctx, enabled)
    /**
     * getLevel and getUploadAttempts both read the same counter, so setting one changes the other.
     */
    fun getLevel(ctx: Context) = getPeriodicUploadCounter(ctx)
    fun setLevel(ctx: Context, count: Int) = setPeriodicUploadCounter(ctx, count)
    fun getUploadAttempts(ctx: Context) = getPeriodicUploadCounter(ctx)
    fun setUploadAttempts(ctx: Context, count: Int) = setPeriodicUploadCounter(ctx, count)
    fun getVarunaHost(ctx: Context) = getBackendHost(ctx)
    fun setVarunaHost(ctx: Context, host: String?) = setBackendHost(ctx, host)
}
