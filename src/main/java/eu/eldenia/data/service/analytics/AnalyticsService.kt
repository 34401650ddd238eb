/*
 * Forwards device, session and settings events to GaTracker and Crashlytics. Construction
 * registers the instance as a SharedPreferences listener, so each tracked setting change sends a
 * GaTracker event and re-runs the full CrashlyticsTracker snapshot in the background. Device
 * broadcasts reach the receiver only after a caller registers it with the filter from
 * createIntentFilter. Each handled action becomes one event built through GaEventBuilder, and one
 * shared instance is kept in the companion.
 */
package eu.eldenia.data.service.analytics

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.AsyncTask
import com.crashlytics.android.Crashlytics
import com.elvishew.xlog.XLog
import com.lanreren.deeper.presentation.DeeperModelUtils
import eu.eldenia.app.model.SettingsConstants
import eu.eldenia.data.preferencies.SettingsUtils
import java.net.ProtocolException

@Suppress("DEPRECATION")
class AnalyticsService private constructor(context: Context,
                                           private val gaTracker: GaTracker,
                                           private val crashlyticsTracker: CrashlyticsTracker,
                                           private val firmwareVer: String) : SharedPreferences.OnSharedPreferenceChangeListener {


    companion object {
        /**
         * Once an instance exists, getOrCreate ignores its arguments. create always builds a fresh
         * instance, which registers itself as a listener, and replaces the stored one.
         */
        private var instance: AnalyticsService? = null

        fun getOrCreate(context: Context, gaTracker: GaTracker, crashlyticsTracker: CrashlyticsTracker, bluetoothFirmwareVer: String): AnalyticsService {
            if (instance == null) {
                instance = AnalyticsService(context, gaTracker, crashlyticsTracker, bluetoothFirmwareVer)
            }
            return instance as AnalyticsService
        }

        fun create(context: Context, gaTracker: GaTracker, crashlyticsTracker: CrashlyticsTracker, firmwareVer: String) =
            AnalyticsService(context, gaTracker, crashlyticsTracker, firmwareVer).also { instance = it }

    }

    /**
     * Only changes to these preference keys are reported; onSharedPreferenceChanged ignores every
     * other key.
     */
    private val trackedKeys = HashSet(listOf(SettingsConstants.unitsKey, "frequency", "depth_alarms", "max_depth_alarm", "max_depth_alarm_value", "min_depth_alarm", "min_depth_alarm_value", "fish_alarm", "fish_small_alarm", "fish_medium_alarm", "fish_large_alarm", SettingsConstants.fishDepthKey, "history", "night_fishing", SettingsConstants.sensitivityKey, SettingsConstants.fishIconsKey, SettingsConstants.verticalFlasherKey, SettingsConstants.sonarModeKey, SettingsConstants.colorSchemeKey))

    init {
        // Because registration happens in init, every constructed instance, including each one
        // made by create, starts receiving preference changes.
        SettingsUtils.getPreferences(context).registerOnSharedPreferenceChangeListener(this)
    }

    /**
     * The receiver is not registered here; its owner must register it with the filter from
     * createIntentFilter. An intent with no action is dropped.
     */
    var receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val intentAction = intent.action ?: return
            when (intentAction) {
                "com.lanreren.deeper.communication.REPORT_SESSION" -> {

                    val duration = intent.getLongExtra("duration", 0)
                    val deeperModel = intent.getIntExtra("deeper_model", -1)
                    // Duration defaults to 0 when the extra is missing, so such intents are
                    // dropped too; for example, 3 s is dropped and 4 s is sent.
                    if (duration < 4) {
                        // do not send sessions with length less then 4 seconds
                        return
                    }

                    val modelName = DeeperModelUtils.getModelName(deeperModel)
                    // The model dimension is set before sending, while the mac dimension below is
                    // set only after the event has gone out.
                    gaTracker.setCustomDimension(Fields.instance.customDimensionKey(4), modelName)

                    // Duration is sent both as the event value and as custom metric 2.
                    val event = GaEventBuilder.instance.buildEventBuilder("Sonar", "end_session", null, duration)
                    event.setCustomMetric(2, duration.toFloat())
                    gaTracker.send(event.build())
                    val mac = intent.getStringExtra("deeperMac")
                    gaTracker.setCustomDimension(14, mac)

                    XLog.i("Session length: " + duration + "s")
                }
                "com.lanreren.deeper.communication.REPORT_FIRMWARE" -> {

                    val info = intent.getStringExtra("firmware")
                    val deeperModel = intent.getIntExtra("deeper_model", -1)

                    // Model ids 0 to 7 have fixed labels; a missing extra gives -1, which, like
                    // any other id, becomes unknown. The firmware string becomes the event label.
                    val modelText = when (deeperModel) {
                        0 -> "connected_deeper"
                        1 -> "connected_deeper_pro"
                        2 -> "connected_deeper_pro_plus"
                        3 -> "connected_deeper_start"
                        4 -> "DEEPER_CHIRP_PLUS"
                        5 -> "DEEPER_CHIRP_PLUS_US"
                        6 -> "DEEPER_CHIRP"
                        7 -> "DEEPER_CHIRP_US"
                        else -> "unknown"
                    }

                    gaTracker.send(GaEventBuilder.instance.buildEventBuilder("Hardware", modelText, info, null).build())

                }
                "com.lanreren.deeper.communication.REPORT_RESTART" -> {

                    val info = intent.getStringExtra("firmware")

                    gaTracker.send(GaEventBuilder.instance.buildEventBuilder("Hardware", "processor_restart", info, null).build())

                    XLog.d("deeper restarted, firmware " + info)

                }
                "com.lanreren.deeper.communication.REPORT_UPDATE" -> {

                    // This uses the firmware version fixed at construction, not anything carried
                    // by the intent.
                    gaTracker.send(GaEventBuilder.instance.buildEventBuilder("Hardware", "update_finished", firmwareVer, null).build())

                    XLog.d("update completed $firmwareVer")

                }
                "com.lanreren.deeper.communication.FAILURE" -> {
                    val message = intent.getStringExtra("message")
                    // Wraps the broadcast message in a ProtocolException so Crashlytics logs it as
                    // a non-fatal exception.
                    Crashlytics.logException(ProtocolException(message))
                }

            }
        }
    }
        private set

    fun createIntentFilter(): IntentFilter {

        val intentFilter = IntentFilter()
        intentFilter.addAction("com.lanreren.deeper.communication.REPORT_UPDATE")
        intentFilter.addAction("com.lanreren.deeper.communication.REPORT_FIRMWARE")
        intentFilter.addAction("com.lanreren.deeper.communication.REPORT_RESTART")
        intentFilter.addAction("com.lanreren.deeper.communication.REPORT_SESSION")
        intentFilter.addAction("com.lanreren.deeper.communication.REPORT_DEEPER_ALREADY_CONNECTED")
        intentFilter.addAction("com.lanreren.deeper.communication.FAILURE")

        return intentFilter
    }

    /**
     * Builds a new filter on every call, so both names return equivalent filters.
     */
    fun getIntentFilter() = createIntentFilter()

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
        if (trackedKeys.contains(key)) {

            // For example, a change to frequency is sent as change_frequency.
            val label = "change_" + key

            gaTracker.send(GaEventBuilder.instance.buildEventBuilder("Settings", label, null, null).build())

            // Runs on AsyncTask's executor, off the caller's thread, and resends the whole
            // snapshot rather than only the changed key.
            AsyncTask.execute {
                crashlyticsTracker.reportToCrashlytics()
            }
        }
    }

}
