/*
 * Posts true for a power-connected broadcast and false for any other action it receives, such as a
 * disconnection.
 */
package eu.eldenia.data.live.data

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class PhonePowerConnectionReceiver(private val liveData: PhonePowerConnectionLiveData) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val isConnected = Intent.ACTION_POWER_CONNECTED == intent.action
        PhonePowerConnectionLiveData.postPowerConnected(liveData, isConnected)
    }
}
