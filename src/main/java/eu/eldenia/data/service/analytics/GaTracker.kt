package eu.eldenia.data.service.analytics

import android.annotation.SuppressLint
import android.content.Context
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.Tracker
import eu.eldenia.data.couchbase.CouchbaseAnalytics

/**
 * The app's Google Analytics tracker (made from the tracker configuration [configRes]). Fields set and hits
 * sent before [start] are kept and go out when it starts; [analytics] gives the monthly report its counts.
 */
class GaTracker private constructor(private val context: Context, val analytics: CouchbaseAnalytics, private val configRes: Int) {

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var instance: GaTracker? = null

        @Synchronized
        fun getInstance(context: Context, analytics: CouchbaseAnalytics, configRes: Int): GaTracker {
            val current = instance
            if (current != null && current.context == context.applicationContext) {
                return current
            }
            return GaTracker(context.applicationContext, analytics, configRes).also { instance = it }
        }

        /** The tracker the application made. */
        @Synchronized
        fun getInstance(): GaTracker = instance ?: throw IllegalStateException("no tracker yet")
    }

    private var tracker: Tracker? = null
    private val fields = LinkedHashMap<String, String?>()
    private val waiting = ArrayList<Map<String, String>>()

    @Synchronized
    fun set(key: String, value: String?) {
        val t = tracker
        if (t == null) fields[key] = value else t.set(key, value)
    }

    fun setCustomDimension(key: String, value: String?) = set(key, value)

    fun setCustomDimension(index: Int, value: String?) = set(Fields.instance.customDimensionKey(index), value)

    @Synchronized
    fun send(hit: Map<String, String>) {
        val t = tracker
        if (t == null) waiting.add(hit) else t.send(hit)
    }

    fun sendEvent(hit: Map<String, String>) = send(hit)

    fun trackEvent(hit: Map<String, String>) = send(hit)

    @Synchronized
    fun start() {
        if (tracker != null) return
        val t = GoogleAnalytics.getInstance(context).newTracker(configRes)
        for ((key, value) in fields) t.set(key, value)
        for (hit in waiting) t.send(hit)
        fields.clear()
        waiting.clear()
        tracker = t
    }
}
