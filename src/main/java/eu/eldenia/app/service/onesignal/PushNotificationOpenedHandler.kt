/*
 * Receives the OneSignal callback when the user opens a push notification and only logs its action
 * type, additional data and launch URL at debug level.
 */
package eu.eldenia.app.service.onesignal

import com.elvishew.xlog.XLog
import com.onesignal.OSNotificationOpenResult
import com.onesignal.OneSignal

class PushNotificationOpenedHandler : OneSignal.NotificationOpenedHandler {

    override fun notificationOpened(result: OSNotificationOpenResult) {
        val actionType = result.action.type
        val data = result.notification.payload.additionalData
        val customKey = result.notification.payload.launchURL

        XLog.d("PushNotificationOpenedHandler = data is $data $actionType $customKey")
    }
}
