/*
 * Receives the OneSignal callback when a push notification arrives and only logs its additional
 * data and notification ID at debug level.
 */
package eu.eldenia.app.service.onesignal

import com.elvishew.xlog.XLog
import com.onesignal.OSNotification
import com.onesignal.OneSignal

class PushNotificationReceivedHandler : OneSignal.NotificationReceivedHandler {

    override fun notificationReceived(notification: OSNotification) {
        val data = notification.payload.additionalData
        val message = notification.payload.notificationID

        XLog.d("PushNotificationReceivedHandler = data is $data $message")
    }
}
