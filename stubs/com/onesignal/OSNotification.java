/* Stand-in for OneSignal's OSNotification (not served): a received notification. */
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload;
}
