/* Stand-in for OneSignal's OSNotificationOpenResult (not served): an opened notification and the user's action. */
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
    public OSNotificationAction action;
}
