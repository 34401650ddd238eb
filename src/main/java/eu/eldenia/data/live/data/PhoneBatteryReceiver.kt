/*
 * Forwards battery-changed broadcasts to its LiveData, which parses the percentage and posts it;
 * it ignores every other action.
 */
package eu.eldenia.data.live.data

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class PhoneBatteryReceiver(private val liveData: PhoneBatteryPercentageLiveData) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        if ("android.intent.action.BATTERY_CHANGED" == action) {
            PhoneBatteryPercentageLiveData.postPercentage(liveData, liveData.parsePercentage(intent))
        }
    }
}
