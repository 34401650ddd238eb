package eu.eldenia.data.service.analytics

import android.content.Context
import eu.eldenia.data.preferencies.SettingsUtils
import java.util.concurrent.TimeUnit

/** Reports the stored sessions and notes (counts and hours per session type) to analytics once a month. */
class MonthlyAnalyticsReport {

    companion object {
        private const val lastReportKey = "monthly_analytics_report"
        private val sessionTypes = arrayOf("explore", "track", "review", "private")

        /** Sends the report when a month has passed since the last one (or there was none). */
        fun schedule(context: Context) {
            val prefs = SettingsUtils.getPreferences(context)
            val now = System.currentTimeMillis()
            if (now - prefs.getLong(lastReportKey, 0L) < TimeUnit.DAYS.toMillis(30)) {
                return
            }
            val tracker = GaTracker.getInstance()
            val analytics = tracker.analytics
            val events = GaEventBuilder.instance
            tracker.send(events.buildEventBuilder("Usage", "sessions", null, analytics.sessionCount.toLong()).build())
            tracker.send(events.buildEventBuilder("Usage", "notes", null, analytics.documentCount.toLong()).build())
            analytics.timestamps.forEachIndexed { type, hours ->
                tracker.send(events.buildEventBuilder("Usage", "hours", sessionTypes[type], hours).build())
            }
            prefs.edit().putLong(lastReportKey, now).apply()
        }
    }
}
