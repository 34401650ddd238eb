/*
 * Publishes whether the phone is on external power through LiveData. While it is observed, a
 * receiver listens for connect and disconnect broadcasts and posts each change through the
 * companion helper.
 */
package eu.eldenia.data.live.data

import android.arch.lifecycle.LiveData
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import eu.eldenia.common.utils.DeviceUtils

class PhonePowerConnectionLiveData(private val context: Context) : LiveData<Boolean>() {

    private val receiver = PhonePowerConnectionReceiver(this)

    override fun onActive() {
        super.onActive()
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_POWER_CONNECTED)
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED)
        context.registerReceiver(receiver, filter)
        // Posts the current state at once, because the broadcasts arrive only on later changes.
        postValue(DeviceUtils.isCharging(context))
    }

    override fun onInactive() {
        super.onInactive()
        context.unregisterReceiver(receiver)
    }

    companion object {

        // Lets the receiver post values, since postValue is protected
        internal fun postPowerConnected(data: PhonePowerConnectionLiveData, value: Boolean?) {
            data.postValue(value)
        }
    }
}
