/*
 * Publishes the phone's battery charge as a percentage through LiveData. A battery-changed
 * receiver is registered only while the LiveData has active observers and is unregistered when
 * they leave. Each broadcast is turned into a number by parsePercentage and posted back through
 * the companion helper.
 */
package eu.eldenia.data.live.data

import android.arch.lifecycle.LiveData
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

class PhoneBatteryPercentageLiveData(private val context: Context) : LiveData<Int>() {

    private val receiver = PhoneBatteryReceiver(this)

    override fun onActive() {
        super.onActive()
        val filter = IntentFilter()
        filter.addAction("android.intent.action.BATTERY_CHANGED")
        context.registerReceiver(receiver, filter)
    }

    override fun onInactive() {
        super.onInactive()
        context.unregisterReceiver(receiver)
    }

    fun parsePercentage(intent: Intent): Int {
        // Divides level by scale, scales the result to 0–100 and truncates it: level 37 of scale
        // 50 gives 74.
        val percentage = (intent.getIntExtra("level", -1) / intent.getIntExtra("scale", -1).toFloat() * 100).toInt()
        return percentage
    }

    companion object {
        // Lets the receiver post values, since postValue is protected
        internal fun postPercentage(data: PhoneBatteryPercentageLiveData, value: Int?) {
            data.postValue(value)
        }
    }
}
