/*
 * Writes app and device state into Crashlytics keys and user fields so crash reports carry
 * context. Companion helpers each set one or a few keys and can be called without an instance. A
 * single instance holding a Context, a user and CouchbaseAnalytics gathers a full snapshot in
 * reportToCrashlytics by reading settings and counts and reusing those helpers. A second set of
 * companion names only forwards to the helpers.
 */
package eu.eldenia.data.service.analytics

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.text.TextUtils
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.lanreren.deeper.presentation.DeeperModelUtils
import eu.eldenia.app.draw.util.DrawSettingsUtils
import eu.eldenia.app.integration.LoginType
import eu.eldenia.app.integration.User
import eu.eldenia.common.utils.GoogleUtils
import eu.eldenia.common.utils.adapter.ThreadUtils
import eu.eldenia.data.couchbase.CouchbaseAnalytics
import eu.eldenia.data.preferencies.SettingsUtils
import eu.eldenia.data.sql.session.SonarModeUtils
import java.util.Locale

class CrashlyticsTracker private constructor(private val mContext: Context, private val user: User?, private val mCouchbaseAnalytics: CouchbaseAnalytics) {


    companion object {
        @SuppressLint("StaticFieldLeak")
        private var instance: CrashlyticsTracker? = null

        /**
         * Arguments are used only on the first call; later calls return the existing instance even
         * if they pass a different user.
         */
        fun getOrCreate(context: Context, user: User?, couchbaseAnalytics: CouchbaseAnalytics): CrashlyticsTracker {
            if (instance == null) {
                instance = CrashlyticsTracker(context, user, couchbaseAnalytics)
            }
            return instance as CrashlyticsTracker
        }

        fun reportVisualization(context: Context) {
            // A stored value of 0 is labelled Detail, and any other value is labelled Basic.
            @Suppress("DEPRECATION") Crashlytics.setString("VISUALIZATION", if (DrawSettingsUtils.getStoredValue(context) == 0) "Detail" else "Basic")
        }

        fun reportDeviceInfo(deeperModel: Int, mac: String?, fwVersion: String?, battery: String?) {
            val deeperName = DeeperModelUtils.getModelName(deeperModel)
            @Suppress("DEPRECATION") Crashlytics.setString("MODEL", deeperName)
            @Suppress("DEPRECATION") Crashlytics.setString("MAC", mac)
            @Suppress("DEPRECATION") Crashlytics.setString("FW VERSION", fwVersion)
            // TextUtils.isEmpty treats null and empty alike, so BATTERY is written only when there
            // is a value; for example, 80 becomes 80%.
            if (!TextUtils.isEmpty(battery)) {
                @Suppress("DEPRECATION") Crashlytics.setString("BATTERY", "$battery%")
            }
        }

        fun reportUser(user: User?) {
            // A null user passes null for all three fields.
            val id = user?.id?.toString()
            val email = user?.email
            val name = user?.name
            Crashlytics.setUserIdentifier(id)
            Crashlytics.setUserEmail(email)
            Crashlytics.setUserName(name)
        }

        fun reportLocation(location: Location?) {
            if (location == null) {
                return
            }
            // Locale.US keeps a dot as the decimal separator and %f gives six decimals, so 1.5 and
            // 2.25 become 1.500000 2.250000.
            @Suppress("DEPRECATION") Crashlytics.setString("USER LOCATION", String.format(Locale.US, "%f %f",
                    location.latitude, location.longitude))
        }

        fun reportScanning(enabled: Boolean) {
            @Suppress("DEPRECATION") Crashlytics.setBool("SCANNING", enabled)
        }

        fun reportRecordingSession(notesName: String?) {
            // A null name is written as an empty string, and reportHistorySession does the same
            // for its key.
            @Suppress("DEPRECATION") Crashlytics.setString("SESSION IN RECORDING", notesName ?: "")
        }

        fun reportHistorySession(notesName: String?) {
            @Suppress("DEPRECATION") Crashlytics.setString("SESSION IN HISTORY", notesName ?: "")
        }

        fun reportScreen(cls: Class<*>?) {
            cls ?: return
            @Suppress("DEPRECATION") Crashlytics.setString("SCREEN", cls.simpleName)
        }

        fun reportSonarMode(mode: Int) {
            @Suppress("DEPRECATION") Crashlytics.setString("SONAR_MODE", SonarModeUtils.getModeLabel(mode))
        }

        fun logCustomEvent(customEvent: String) {
            Answers.getInstance().logCustom(CustomEvent(customEvent))
        }

        // the names the callers use
        @JvmField
        val INSTANCE = this

        fun getInstance(context: Context, user: User?, couchbaseAnalytics: CouchbaseAnalytics) =
            getOrCreate(context, user, couchbaseAnalytics)

        /**
         * setUser and setIdentifier both rewrite the identifier, email and name together.
         */
        fun setUser(user: User?) = reportUser(user)

        fun setIdentifier(user: User?) = reportUser(user)

        fun trackEvent(customEvent: String) = logCustomEvent(customEvent)

        fun logScreen(cls: Class<*>?) = reportScreen(cls)

        fun trackScreen(cls: Class<*>?) = reportScreen(cls)

        fun logLocation(location: Location?) = reportLocation(location)

        fun setSessionType(mode: Int) = reportSonarMode(mode)

        fun setDeviceInfo(deeperModel: Int, mac: String?, fwVersion: String?, battery: String?) =
            reportDeviceInfo(deeperModel, mac, fwVersion, battery)

        /**
         * setRecording writes the SCANNING key, while setSessionId writes SESSION IN RECORDING.
         */
        fun setRecording(enabled: Boolean) = reportScanning(enabled)

        fun setSessionId(notesName: String?) = reportRecordingSession(notesName)
    }

    fun start() = reportToCrashlytics()

    /**
     * Reads every setting and count afresh on each call, so it can be re-run whenever a setting
     * changes.
     */
    fun reportToCrashlytics() {
        ThreadUtils.prepareLooper()
        reportVisualization(mContext)

        // The stored user is written after the constructor user, so its values replace the ones
        // set on the line before.
        reportUser(user)
        reportUser(SettingsUtils.getUser(mContext))

        Crashlytics.setInt("COLOR", SettingsUtils.getColorScheme(mContext))

        val frequencyName = getFrequencyLabel(mContext)
        Crashlytics.setString("FREQUENCY", frequencyName)

        val sensitivity = SettingsUtils.getSensitivity(mContext)
        // Sensitivity is stored as a percent string; for example, 75 becomes 75%.
        Crashlytics.setString("SENSITIVITY", "$sensitivity%")

        val countOfNotes = mCouchbaseAnalytics.documentCount.toLong()
        Crashlytics.setLong("NOTES COUNT", countOfNotes)

        val countOfSessions = mCouchbaseAnalytics.sessionCount.toLong()
        Crashlytics.setLong("SESSIONS COUNT", countOfSessions)

        val googlePlayServicesAvailable = GoogleUtils.isGooglePlayServicesAvailable(mContext)
        Crashlytics.setBool("GOOGLE PLAY", googlePlayServicesAvailable)

        // The login type comes from the constructor user, not the stored user read above.
        val loginityName = getLoginTypeName(user)
        Crashlytics.setString("LOGIN WITH", loginityName)

        val drawSettings = DrawSettingsUtils.isOptionOn(mContext)
        Crashlytics.setBool("FISH ICONS", drawSettings)

        val hasDeeper = SettingsUtils.hasDeeper(mContext)
        Crashlytics.setBool("HAS DEEPER", hasDeeper)

        // Device keys are written only when a device is recorded, and the firmware version is
        // passed as null.
        if (hasDeeper) {
            val deeperModel = DeeperModelUtils.getModelId(SettingsUtils.getDeeperModel(mContext))
            val mac = SettingsUtils.getMac(mContext)
            val battery = SettingsUtils.getBattery(mContext)

            reportDeviceInfo(deeperModel, mac, null, battery)
        }
    }

    private fun getLoginTypeName(user: User?): String {
        // A null user, a null login type or any other LoginType value all give Not logged.
        if (user?.loginType != null) {
            @Suppress("LABEL_NAME_CLASH")
            return when (user.loginType) {
                LoginType.NATIVE -> "Native"
                LoginType.FACEBOOK -> "Facebook"
                LoginType.GOOGLE -> "Google"
                else -> "Not logged"
            }
        } else {
            return "Not logged"
        }
    }

    private fun getFrequencyLabel(context: Context): String {
        @Suppress("DEPRECATION")
        return when (SettingsUtils.getFrequency(context, false)) {
            1 -> "90kHz"
            2 -> "290kHz"
            3 -> "120kHz"

            else -> "90kHz"
        }
    }

}
