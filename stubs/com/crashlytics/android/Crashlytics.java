/*
 * Stand-in for the Crashlytics crash-reporting client, which is not served here. It logs the
 * exceptions and keys the app reports (tag "Crashlytics"); nothing leaves the device.
 */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.w(TAG, "exception", throwable);
    }

    public static void setString(String key, String value) {
        Log.i(TAG, key + "=" + value);
    }

    public static void setBool(String key, boolean value) {
        setString(key, String.valueOf(value));
    }

    public static void setInt(String key, int value) {
        setString(key, String.valueOf(value));
    }

    public static void setLong(String key, long value) {
        setString(key, String.valueOf(value));
    }

    public static void setUserIdentifier(String identifier) {
        setString("user id", identifier);
    }

    public static void setUserEmail(String email) {
        setString("user e-mail", email);
    }

    public static void setUserName(String name) {
        setString("user name", name);
    }
}
