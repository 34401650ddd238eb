/* Stand-in for OneSignal's OSNotificationPayload (not served): the members the app's handlers read. */
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public String notificationID;
    public JSONObject additionalData;
    public String launchURL;
}
