/*
 * Stand-in for the map SDK's Log: writes the SDK's messages to Android's log.
 */
package com.rallevia.utils;

public class Log {
    public static void error(String message) {
        android.util.Log.e("MapSDK", message);
    }
}
