/*
 * Maps the integer sonar mode (0 standard, 1 ice fishing, 2 boat, 3 onshore) to string resources,
 * preference keys, English labels and depth limits. Any other number falls back to the standard
 * values.
 */
package eu.eldenia.data.sql.session

import android.content.Context
import android.text.TextUtils
import eu.eldenia.data.R
import eu.eldenia.data.couchbase.document.DocSession
import eu.eldenia.data.preferencies.SettingsUtils

object SonarModeUtils {
    /**
     * Returns the fixed English label from getModeLabel, not the localized resource from
     * getModeLabelRes.
     */
    fun getCurrentModeName(context: Context): String {
        return getModeLabel(SettingsUtils.getSonarMode(context))
    }

    fun getModeLabelRes(mode: Int): Int {
        var resId: Int = R.string.standard_mode
        when (mode) {
            0 -> resId = R.string.standard_mode
            1 -> resId = R.string.ice_fishing
            2 -> resId = R.string.boat_mode_short
            3 -> resId = R.string.onshore_mode_short
        }
        return resId
    }

    fun getModeKey(mode: Int): String {
        when (mode) {
            1 -> return "ice_fishing"
            2 -> return "boat"
            3 -> return "onshore"
            else -> return "normal"
        }
    }

    /**
     * Ice fishing returns -1 instead of a limit. Boat and any unknown mode share 8400, and onshore
     * gets 53000.
     */
    fun getMaxDepthForMode(mode: Int): Int {
        when (mode) {
            1 -> return -1
            2 -> return 84 * 100
            3 -> return 53 * 1000
            else -> return 84 * 100
        }
    }

    /**
     * Null or empty text becomes the localized mode label in parentheses. Otherwise the user text
     * is returned unchanged.
     */
    fun getSessionTitle(context: Context, docSession: DocSession): String? {
        val text: String? = docSession.text
        if (TextUtils.isEmpty(text)) {
            return "(" + context.getString(getModeLabelRes(docSession.sessionType)) + ")"
        } else {
            return text
        }
    }

    fun getModeLabel(mode: Int): String {
        when (mode) {
            0 -> return "Standard"
            1 -> return "Ice"
            2 -> return "Boat"
            3 -> return "Onshore"
            else -> return "Standard"
        }
    }
}
