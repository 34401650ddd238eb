package eu.eldenia.app.service.onesignal

import com.elvishew.xlog.XLog
import com.onesignal.OSNotificationOpenResult
import com.onesignal.OneSignal

class PushNotificationOpenedHandler : OneSignal.NotificationOpenedHandler {

    override fun notificationOpened(result: OSNotificationOpenResult) {
        val actionType = result.b.a
        val data = result.a.d.f
        val customKey = result.a.d.k

        XLog.c("PushNotificationOpenedHandler = data is $data $actionType $customKey")
    }
}
