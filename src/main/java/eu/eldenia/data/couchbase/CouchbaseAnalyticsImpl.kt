/*
 * Reports usage figures from two Couchbase Lite views and the stored preferences: a note count, a
 * session count, and total hours for each session type. Each public method first prepares a looper
 * on the calling thread. Per-type totals are cached after the first successful pass, so later
 * session changes do not appear for this instance.
 */
package eu.eldenia.data.couchbase

import com.couchbase.lite.CouchbaseLiteException
import com.couchbase.lite.View
import com.crashlytics.android.Crashlytics
import eu.eldenia.common.utils.adapter.ThreadUtils

class CouchbaseAnalyticsImpl(
  private val notesView: View,
  private val sessionsView: View,
  private val countAll: Boolean,
  private val preferences: CouchbasePreferences
) : CouchbaseAnalytics {

  private var cachedDurations: LongArray? = null

  override fun getDocumentCount(): Int {
      ThreadUtils.prepareLooper()
      val q = notesView.createQuery()
      try {
        val result = q.run()
        return result.count
      } catch (e: NullPointerException) {
        e.printStackTrace()
      } catch (e: CouchbaseLiteException) {
        e.printStackTrace()
      }

      return 0
    }

  override fun getTimestamps(): LongArray {
      ThreadUtils.prepareLooper()
      val c = cachedDurations
      if (c != null) return c
      var durationExplore: Long = 0
      var durationTrack: Long = 0
      var durationReview: Long = 0
      var durationPrivate: Long = 0

      try {
        val q = sessionsView.createQuery()
        val result = q.run()

        while (result.hasNext()) {
          val doc = result.next().document ?: continue
          // A session document whose id is SIMULATION is left out of the totals.
          if ("SIMULATION" == doc.getProperty("_id")) {
            continue
          }
          // Sessions that lack a duration or a sessionType are skipped. A duration that cannot be
          // parsed is logged and counted as 0.
          val d = doc.getProperty("duration") ?: continue
          val sessionType = doc.getProperty("sessionType") ?: continue
          var duration: Long = 0
          try {
            duration = java.lang.Long.valueOf(d.toString())!!
          } catch (nfe: NumberFormatException) {
            Crashlytics.logException(nfe)
            nfe.message
          }

          // Type 0 adds to explore, 1 to track, 2 to review and 3 to private. Any other number
          // adds to no total.
          val type = Integer.valueOf(sessionType.toString())!!
          when (type) {
            0 -> durationExplore += duration
            1 -> durationTrack += duration
            2 -> durationReview += duration
            3 -> durationPrivate += duration
          }
        }

      } catch (e: NullPointerException) {
        e.printStackTrace()
        return LongArray(4)
      } catch (e: CouchbaseLiteException) {
        e.printStackTrace()
        return LongArray(4)
      }

      val timestamps = LongArray(4)
      cachedDurations = timestamps
      val tSeconds: Long = 1000
      val tMinutes: Long = 60

      // Integer division turns milliseconds into whole hours before rounding. For example,
      // 9,000,000 / 1000 / 60 / 60 = 2, so the half hour is already dropped.
      timestamps[0] = roundTenths(durationExplore / tSeconds / tMinutes / tMinutes)
      timestamps[1] = roundTenths(durationTrack / tSeconds / tMinutes / tMinutes)
      timestamps[2] = roundTenths(durationReview / tSeconds / tMinutes / tMinutes)
      timestamps[3] = roundTenths(durationPrivate / tSeconds / tMinutes / tMinutes)

      return timestamps
    }

  override fun getSessionCount(): Int {
      ThreadUtils.prepareLooper()
      try {
        val q = sessionsView.createQuery()
        val result = q.run()
        if (countAll) {
          return result.count
        }
        // Unless countAll is set, the reported figure is one less than the number of rows in the
        // view.
        return result.count - 1
      } catch (e: NullPointerException) {
        e.printStackTrace()
      } catch (e: CouchbaseLiteException) {
        e.printStackTrace()
      }

      return 0
    }

  override fun getLastSyncTime(): Long {
      ThreadUtils.prepareLooper()
      return preferences.getLastUserCredentialSync()
    }

  private fun roundTenths(value: Long): Long {
    // For a whole-hour input such as 2: 2 * 10 = 20, which rounds to 20, and integer division by
    // 10 gives 2.
    return (Math.round((value * 10).toFloat()) / 10).toLong()
  }

}
