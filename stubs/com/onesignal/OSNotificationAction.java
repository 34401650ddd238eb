/* Stand-in for OneSignal's OSNotificationAction (not served): how the user opened a notification. */
package com.onesignal;

public class OSNotificationAction {
    public enum ActionType { Opened, ActionTaken }

    public ActionType type;
}
