/*
 * Reports foreground and background transitions of the app to an AppVisibilityCallback. Lifecycle
 * callbacks count the activities that are started and post start or stop messages to a Handler on
 * the main looper. The Handler flips visible and calls the callback only on a real change. All of
 * this is wired up only in the main process; in any other process handler stays null and no
 * callbacks are registered.
 */
package eu.eldenia.common.service

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.Process
import android.text.TextUtils

class AppVisibilityDetector(app: Application, private val callback: AppVisibilityCallback) {

    /**
     * Null outside the main process, so every handler?. call there does nothing.
     */
    private var handler: Handler? = null

    private val startMessage = 1

    private val stopMessage = 2

    /**
     * Last state reported to the callback; it stops the same transition from being reported twice.
     */
    private var visible = false

    init {
        if (isMainProcess(app)) {
            app.registerActivityLifecycleCallbacks(AppActivityLifecycleCallbacks())
            handler = object : Handler(app.mainLooper) {
                override fun handleMessage(msg: Message) {
                    when (msg.what) {
                        startMessage -> {
                            notifyForeground()
                        }
                        stopMessage -> {
                            notifyBackground()
                        }
                    }
                }
            }
        }
    }

    /**
     * Takes the name of the running process whose pid matches this one and compares it to the
     * package name. It returns false if the process list is unavailable or no entry matches.
     */
    private fun isMainProcess(application: Application): Boolean {
        val am = application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val processInfos = am.runningAppProcesses
        if (processInfos != null) {
            val mainPid = Process.myPid()
            var mainProcessName: String? = null
            for (info in processInfos) {
                if (null != info && info.pid == mainPid) {
                    mainProcessName = info.processName
                }
            }
            return TextUtils.equals(mainProcessName, application.packageName)
        }
        return false
    }

    private fun notifyForeground() {
        if (!visible) {
            visible = true
            callback.onForeground()
        }
    }

    private fun notifyBackground() {
        if (visible) {
            visible = false
            callback.onBackground()
        }
    }

    private inner class AppActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {

        private var startedCount = 0

        override fun onActivityCreated(activity: Activity?, bundle: Bundle?) {}

        /**
         * Clearing queued messages first means that if the last activity stopped and another
         * starts before the stop message is handled, the background report is dropped. The new
         * start message then finds visible already true and does nothing.
         */
        override fun onActivityStarted(activity: Activity) {
            handler?.removeMessages(startMessage)
            handler?.removeMessages(stopMessage)
            if (startedCount == 0) {
                handler?.sendEmptyMessage(startMessage)

            }
            startedCount++
        }

        override fun onActivityResumed(activity: Activity?) {}

        override fun onActivityPaused(activity: Activity?) {}

        override fun onActivityStopped(activity: Activity?) {
            handler?.removeMessages(startMessage)
            handler?.removeMessages(stopMessage)
            // The floor at zero keeps an unmatched stop, such as one for an activity started
            // before registration, from driving the count negative.
            if (startedCount > 0) {
                startedCount--
            }
            if (startedCount == 0) {
                handler?.sendEmptyMessage(stopMessage)
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity?, bundle: Bundle?) {}

        override fun onActivityDestroyed(activity: Activity?) {}

    }

    interface AppVisibilityCallback {
        fun onForeground()

        fun onBackground()
    }
}
