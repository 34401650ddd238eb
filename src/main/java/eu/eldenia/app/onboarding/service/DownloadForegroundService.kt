/*
 * Makes the download service a foreground service on Android O and later by posting a silent,
 * ongoing notification when it is created. Once the download is handed off, this class starts
 * UnzipService with the zip path, target folder and language code as intent extras. A null zip
 * path reaches UnzipService as a missing extra.
 */
package eu.eldenia.app.onboarding.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.annotation.Keep
import android.support.v4.app.NotificationCompat
import android.support.v4.content.ContextCompat

@Keep
class DownloadForegroundService : DownloadFileService() {
    override fun onCreate() {
        super.onCreate()
        // Notification channels and this foreground setup exist only from API 26, so older devices
        // skip them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotification()
        }
    }

    private fun createNotification() {
        val channelId = "eu.eldenia.DownloadForegroundService"

        // IMPORTANCE_NONE keeps the required foreground notification out of sight.
        val chan = NotificationChannel(channelId, "DownloadForegroundService", NotificationManager.IMPORTANCE_NONE)
        chan.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(chan)

        val notificationBuilder = NotificationCompat.Builder(this, channelId)
        val notification = notificationBuilder.setOngoing(true)
                .setPriority(2)
                .setCategory("service")
                .build()

        // The mask keeps the low 28 bits of the clock, so the notification id always fits in a
        // non-negative Int.
        startForeground((System.currentTimeMillis() and 0xFFFFFFFL).toInt(), notification)
    }

    override fun startUnzipService(zipFilePath: String?, targetLocation: String, languageCode: String) {
        val unzipIntent = Intent(applicationContext, UnzipService::class.java)
        unzipIntent.putExtra(UnzipService.ZIP_FILE_PATH, zipFilePath)
        unzipIntent.putExtra(UnzipService.TARGET_LOCATION, targetLocation)
        unzipIntent.putExtra(UnzipService.LANGUAGE_CODE, languageCode)

        // ContextCompat uses startForegroundService on O and later and plain startService before
        // that.
        ContextCompat.startForegroundService(applicationContext, unzipIntent)
    }
}
