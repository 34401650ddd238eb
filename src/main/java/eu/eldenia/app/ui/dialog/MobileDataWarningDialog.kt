/*
 * Warns that mobile data is on and stays open only while it is. A receiver, registered in onStart
 * and removed in onStop, watches connectivity changes and dismisses the dialog once the active
 * network is missing or is not mobile.
 */
package eu.eldenia.app.ui.dialog

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import com.lanreren.deeper.R
import java.util.HashMap

class MobileDataWarningDialog : AbstractDialog() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = createBuilder(activity)
        builder.setMessage(R.string.turn_off_mobile_data_message)
                .setPositiveButton(getString(R.string.settings)) { dialog, which ->
                    try {
                        val intent = Intent()
                        // An explicit component skips intent resolution, so a device without this
                        // settings activity throws ActivityNotFoundException, which is swallowed
                        // below.
                        intent.component = ComponentName(
                                "com.android.settings",
                                "com.android.settings.Settings\$DataUsageSummaryActivity"
                        )
                        activity.startActivity(intent)
                    } catch (ignored: ActivityNotFoundException) {
                    } finally {
                        // Runs in finally, so the dialog closes whether or not the settings screen
                        // opened.
                        dialog.dismiss()
                    }
                }
                .setNegativeButton(R.string.cancel) { dialog, which -> dialog.dismiss() }
        return builder.create()
    }

    override fun onStart() {
        super.onStart()
        // Paired with onStop. Unregistering a receiver that was never registered throws, so both
        // calls must stay in matching lifecycle methods.
        activity.registerReceiver(receiver, IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"))
    }

    override fun onStop() {
        super.onStop()
        activity.unregisterReceiver(receiver)
    }

    override fun clearCache() {
        cache2?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    private var cache2: HashMap<*, *>? = null

    // Closes the dialog once the active network is no longer mobile data
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val netInfo = connectivityManager.activeNetworkInfo
            // With Wi-Fi active the type is TYPE_WIFI and the dialog closes. With no network
            // netInfo is null and it closes too. Only active mobile data keeps it open.
            if (!(netInfo != null && netInfo.type == ConnectivityManager.TYPE_MOBILE)) {
                dialog.dismiss()
            }
        }
    }
}
