package eu.eldenia.data.preferencies

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.google.gson.Gson
import com.lanreren.deeper.communication.DeeperConnector
import eu.eldenia.app.integration.User
import eu.eldenia.app.model.SettingsConstants
import eu.eldenia.data.R
import java.util.Locale
import java.util.UUID

/**
 * App settings kept in the "prefs" file (keys of [SettingsConstants] and the ones the screens use).
 */
object SettingsUtils {

    // Java callers reach the object as INSTANCE, Companion and instance
    @JvmField val Companion = this
    @JvmField val instance = this

    fun getPreferences(context: Context): SharedPreferences {
        return context.applicationContext.getSharedPreferences(SettingsConstants.preferencesName, Context.MODE_PRIVATE)
    }

    fun getAppSharedPreferences(context: Context) = getPreferences(context)

    fun getInstance(context: Context) = getPreferences(context)

    fun getSonarMode(context: Context) = getPreferences(context).getInt(SettingsConstants.sonarModeKey, 0)

    /** File id of a new session database: a .db file, as the export keeps its extension and the import picks .db files. */
    fun getSessionName(context: Context) = UUID.randomUUID().toString() + ".db"

    /** The signed-in user, as UserManagerImpl keeps it in the default preferences. */
    fun getUser(context: Context): User? {
        val json = PreferenceManager.getDefaultSharedPreferences(context).getString("keyUser", null) ?: return null
        return Gson().fromJson(json, User::class.java)
    }

    fun getUserId(context: Context) = getUser(context)?.id ?: 0L

    fun isEnabled(context: Context) = isSyncEnabled(context)

    fun isSyncEnabled(context: Context) = getPreferences(context).getBoolean("sync_enabled", true)

    /** 1: upload on Wi-Fi only. */
    fun getUploadSetting(context: Context) = getPreferences(context).getInt("upload_setting", 0)

    /** 1: sync also over mobile data. */
    fun getMobileDataSyncMode(context: Context) = getPreferences(context).getInt("mobile_data_sync", 1)

    fun isPromoEnabled(context: Context) = getPreferences(context).getBoolean("promo_enabled", true)

    fun getDistanceUnit(context: Context) = getPreferences(context).getInt(SettingsConstants.unitsKey, 0)

    fun formatDepth(depth: Float, unit: Int, context: Context): String {
        val label = when (unit) {
            1, 3 -> R.string.feet
            2 -> R.string.fathom
            else -> R.string.metre
        }
        return String.format(Locale.getDefault(), "%.0f %s", depth, context.getString(label))
    }

    fun isDepthAlarmsEnabled(context: Context) = getPreferences(context).getInt("depth_alarms", 0) == 1

    fun getColorScheme(context: Context) = getPreferences(context).getInt(SettingsConstants.colorSchemeKey, 0)

    /** Colour scheme (0 classic, 1 day, 2 night). */
    fun getSettingValue(context: Context, chirp: Boolean) = getColorScheme(context)

    fun setSettingValue(context: Context, value: Int, chirp: Boolean) {
        getPreferences(context).edit().putInt(SettingsConstants.colorSchemeKey, value).apply()
    }

    fun getSensitivity(context: Context) = getPreferences(context).getInt(SettingsConstants.sensitivityKey, SettingsConstants.INSTANCE.sensitivityDefault)

    fun getScreenMode(context: Context) = getSensitivity(context)

    fun setScreenMode(context: Context, value: Int) {
        getPreferences(context).edit().putInt(SettingsConstants.sensitivityKey, value).apply()
    }

    fun setShowFishIcons(context: Context, show: Boolean) {
        getPreferences(context).edit().putBoolean(SettingsConstants.fishIconsKey, show).apply()
    }

    fun setDisplayFlag(context: Context, show: Boolean) = setShowFishIcons(context, show)

    private fun frequencyKey(chirp: Boolean) = if (chirp) "frequency_chirp" else "frequency"

    fun getFrequency(context: Context, chirp: Boolean) = getPreferences(context).getInt(frequencyKey(chirp), if (chirp) 5 else 1)

    fun setFrequency(context: Context, frequency: Int, chirp: Boolean) {
        getPreferences(context).edit().putInt(frequencyKey(chirp), frequency).apply()
    }

    fun getLedMode(context: Context) = getPreferences(context).getInt("led_mode", 0)

    fun getScreenBrightness(context: Context) = getPreferences(context).getFloat("screen_brightness", -1f)

    fun setFirstLaunch(context: Context, first: Boolean) {
        getPreferences(context).edit().putBoolean("first_launch", first).apply()
    }

    /** The connected device, for the crash reports and the review links. */
    fun saveConnector(context: Context, connector: DeeperConnector) {
        getPreferences(context).edit()
                .putString("deeper_mac", connector.address)
                .putString("deeper_name", connector.displayName)
                .putString("deeper_battery", connector.descriptor?.batteryLevel?.toString())
                .apply()
    }

    fun getMac(context: Context): String? = getPreferences(context).getString("deeper_mac", null)

    fun hasDeeper(context: Context) = getMac(context) != null

    fun getDeeperModel(context: Context): String? = getPreferences(context).getString("deeper_name", null)

    fun getDeviceModel(context: Context) = getDeeperModel(context)

    fun getBattery(context: Context): String? = getPreferences(context).getString("deeper_battery", null)

    fun isAppVisibilityEnabled(context: Context) = hasDeeper(context)

    /** Firmware version of the last connected device, as the home screen stores it. */
    fun getUserGroup(context: Context) = getPreferences(context).getString("deeper_version", "")

    fun isMigratedToCouchbase(context: Context) = getPreferences(context).getBoolean("migrated_to_couchbase", false)

    fun setMigrationDone(context: Context, done: Boolean) {
        getPreferences(context).edit().putBoolean("migrated_to_couchbase", done).apply()
    }

    fun getMigrationError(context: Context): String? = getPreferences(context).getString("migration_error", null)

    fun setMigrationError(context: Context, error: String?) {
        getPreferences(context).edit().putString("migration_error", error).apply()
    }

    fun getDbState(context: Context) = getMigrationError(context)

    fun isMigrationReported(context: Context) = getPreferences(context).getBoolean("migration_reported", false)

    fun isDataFixed(context: Context) = getPreferences(context).getBoolean("data_fixed", false)

    fun setDataFixDone(context: Context, done: Boolean) {
        getPreferences(context).edit().putBoolean("data_fixed", done).apply()
    }
}
