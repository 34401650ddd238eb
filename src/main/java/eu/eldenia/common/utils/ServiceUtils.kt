/*
 * Checks whether a service class is among the ActivityManager's running services, matching by
 * fully qualified class name, and starts a service through ContextCompat's foreground-service
 * start.
 */
package eu.eldenia.common.utils

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.support.v4.content.ContextCompat

object ServiceUtils {
    fun isServiceRunning(context: Context, serviceClass: Class<*>): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                return true
            }
        }
        return false
    }

    fun startService(context: Context?, intent: Intent) {
        // A null context is silently ignored.
        if (context == null) return
        ContextCompat.startForegroundService(context, intent)
    }
}
